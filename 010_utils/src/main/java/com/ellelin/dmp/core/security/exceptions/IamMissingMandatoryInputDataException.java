package com.ellelin.dmp.core.security.exceptions;

/** Thrown when mandatory input data (for example required JSON entries) is missing */
public class IamMissingMandatoryInputDataException extends Exception {

	private static final long serialVersionUID = 1L;

	public IamMissingMandatoryInputDataException(String message) {
		super(message);
	}
}
