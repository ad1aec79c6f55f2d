/*
 * Hands out event loggers by source name, first pushing any configured appenders and severity for
 * that source into the shared DMPLoggerConfigurator, so that events from the returned logger are
 * routed by those settings.
 */
package com.ellelin.dmp.context.event;

public class DMPEventLoggerProvider {
	private LoggerConfiguration[] configurations = null;
	
	public static class LoggerConfiguration {
		private String logger;
		private String severity;
		private LogAppender[] appenders;
		
		public LoggerConfiguration() {}

		public String getLogger() {
			return logger;
		}

		public void setLogger(String logger) {
			this.logger = logger;
		}

		public String getSeverity() {
			return severity;
		}

		public void setSeverity(String severity) {
			this.severity = severity;
		}

		public LogAppender[] getAppenders() {
			return appenders;
		}

		public void setAppenders(LogAppender[] appenders) {
			this.appenders = appenders;
		}
	}
	
	public DMPEventLoggerProvider() {}

	public void setConfigurations(LoggerConfiguration[] configurations) {
		this.configurations = configurations;
	}
	
	/**
	 * Every call registers the matching configurations again, replacing what the configurator held
	 * for that source. With several matches the last one wins, and each configuration needs a
	 * non-null logger name for the comparison.
	 */
	public DMPEventLogger getLogger(String source) {
		if (configurations != null) {
			for (LoggerConfiguration cfg : configurations) {
				if (cfg.getLogger().equals(source)) {
					DMPLoggerConfigurator.getInstance().addAppender(cfg.getLogger(),
							cfg.getAppenders(), cfg.getSeverity());
				}
			}
		}
		DMPEventLogger logger = DMPEventLogger.getLogger(source);
		return logger;
	}
}
