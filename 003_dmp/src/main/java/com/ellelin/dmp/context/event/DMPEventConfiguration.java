package com.ellelin.dmp.context.event;

import java.util.List;

/**
 * Pairs an event type with appender class names and a severity level kept as text.
 */
public class DMPEventConfiguration
{

    private String eventType;

    private List<String> appenderClassNames;

    private String loggerSeverityLevel;

    /**
     * @return the eventType
     */
    public String getEventType()
    {
	return eventType;
    }

    /**
     * @param eventType
     *            the eventType to set
     */
    public void setEventType(String eventType)
    {
	this.eventType = eventType;
    }

    /**
     * @return the appenderClassNames
     */
    public List<String> getAppenderClassNames()
    {
	// Returns the stored list itself, not a copy; it is null if never set.
	return appenderClassNames;
    }
    
    /**
     * @param clazzNames
     *            the appenderClassNames to set
     */
    public void setAppenderClassNames(List<String> clazzNames)
    {
	// Keeps the caller's list without copying it.
	this.appenderClassNames = clazzNames;
    }

    /**
     * @return the loggerSeverityLevel
     */
    public String getLoggerSeverityLevel()
    {
	return loggerSeverityLevel;
    }

    /**
     * @param loggerSeverityLevel
     *            the loggerSeverityLevel to set
     */
    public void setLoggerSeverityLevel(String loggerSeverityLevel)
    {
	this.loggerSeverityLevel = loggerSeverityLevel;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
	return "DMPEventConfiguration [eventType=" + eventType + ", appenderClassNames=" + appenderClassNames
		+ ", loggerSeverityLevel=" + loggerSeverityLevel + "]";
    }

}
