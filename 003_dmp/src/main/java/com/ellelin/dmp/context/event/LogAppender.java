/*
 * Contract that appender classes named in the logging configuration must implement.
 */
package com.ellelin.dmp.context.event;

public interface LogAppender {
	
	public abstract void append(DMPLogEvent dmpLogEvent);
	
	public abstract void shutdown();

}
