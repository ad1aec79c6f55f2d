/*
 * Configuration error raised while building logger-to-appender mappings; its three constructors
 * pass the message, the cause or both straight to DMPException.
 */
package com.ellelin.dmp.context.event;

import com.ellelin.dmp.core.DMPException;

public class DMPLoggerConfigurationException extends DMPException {

	private static final long serialVersionUID = 1L;

	public DMPLoggerConfigurationException(String message, Throwable exc) {
		super(message, exc);
	}

	public DMPLoggerConfigurationException(String message) {
		super(message);
	}

	public DMPLoggerConfigurationException(Throwable exc) {
		super(exc);
	}
}
