/*
 * Checked exception for a failed evaluation; each constructor passes its message and cause
 * unchanged to the matching Exception constructor.
 */
package com.ellelin.dmp.core.component.util;

public class UnableToEvaluateException extends Exception {

	public UnableToEvaluateException() {
		super();
	}

	public UnableToEvaluateException(String message) {
		super(message);
	}

	public UnableToEvaluateException(Throwable cause) {
		super(cause);
	}

	public UnableToEvaluateException(String message, Throwable cause) {
		super(message, cause);
	}

}
