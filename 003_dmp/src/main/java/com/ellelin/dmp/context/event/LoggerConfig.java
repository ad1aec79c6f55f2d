package com.ellelin.dmp.context.event;

import java.util.List;

/**
 * A logger of the event logging configuration: its name (the event source),
 * level (an {@link EventSeverity} name) and the names of its appenders.
 */
public class LoggerConfig
{
    private String name;

    private String level;

    private List<String> appenders;

    public String getName()
    {
	return name;
    }

    public void setName(String name)
    {
	this.name = name;
    }

    public String getLevel()
    {
	return level;
    }

    public void setLevel(String level)
    {
	this.level = level;
    }

    public List<String> getAppenders()
    {
	return appenders;
    }
}
