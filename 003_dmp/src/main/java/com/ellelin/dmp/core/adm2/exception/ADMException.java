package com.ellelin.dmp.core.adm2.exception;

/**
 * Checked exception for a problem while talking to or preparing data for ADM.
 */
public class ADMException extends Exception {

	private static final long serialVersionUID = 2811530744387712349L;

	public ADMException() {
		super();
	}

	public ADMException(String message) {
		super(message);
	}

	public ADMException(Throwable cause) {
		super(cause);
	}

	public ADMException(String message, Throwable cause) {
		super(message, cause);
	}
}
