package com.ellelin.dmp.context.lifecycle;

import com.ellelin.dmp.core.DMPException;

/**
 * Exception type thrown by lifecycle handlers
 */
public class ComponentLifecycleException extends DMPException {
	/**
	 * Serial Version UID to ensure serialization compatibility.
	 */
	private static final long serialVersionUID = 8115221123219574200L;

	/**
	 * Default, no argument constructor.
	 */
	public ComponentLifecycleException() {
		super();
	}

	/**
	 * Constructor providing the exception message and underlying cause.
	 * 
	 * @param message
	 *            An explanation of the exception condition.
	 * @param cause
	 *            The underlying exception. May be <code>null</code>.
	 */
	public ComponentLifecycleException(String message, Throwable cause) {
		// Every constructor passes its arguments straight to DMPException, so message and cause
		// handling follow that class.
		super(message, cause);
	}

	/**
	 * Constructor providing the exception message.
	 * 
	 * @param message
	 *            An explanation of the exception condition.
	 */
	public ComponentLifecycleException(String message) {
		super(message);
	}

	/**
	 * Constructor providing the underlying cause.
	 * 
	 * @param cause
	 *            The underlying exception. May be <code>null</code>.
	 */
	public ComponentLifecycleException(Throwable cause) {
		// Wraps an underlying cause without adding a separate message.
		super(cause);
	}

	
}
