package com.ellelin.dmp.context.event;

import java.util.List;

/**
 * The event logging configuration (DMP_ENV_LOGGER_APPENDER_RELATIONSHIP_CONF):
 * appenders, loggers and the root logger.
 */
public class DMPLoggerConfig
{
    private List<AppenderConfig> appenders;

    private List<LoggerConfig> loggers;

    private LoggerConfig root;

    public List<AppenderConfig> getAppenders()
    {
	return appenders;
    }

    public List<LoggerConfig> getLoggers()
    {
	return loggers;
    }

    public LoggerConfig getRoot()
    {
	return root;
    }
}
