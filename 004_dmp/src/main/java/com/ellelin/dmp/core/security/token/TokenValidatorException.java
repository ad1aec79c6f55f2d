/*
 * Checked exception for validator setup failures, built publicly from a message, optionally with a
 * cause.
 */
package com.ellelin.dmp.core.security.token;

public class TokenValidatorException extends Exception {
	public TokenValidatorException(String msg) {
		super(msg);
	}
	
	public TokenValidatorException(String msg, Throwable t) {
		super(msg, t);
	}

	@SuppressWarnings("unused")
	private TokenValidatorException(Throwable t) {
		super(t);
	}

	@SuppressWarnings("unused")
	private TokenValidatorException() {
	}

}
