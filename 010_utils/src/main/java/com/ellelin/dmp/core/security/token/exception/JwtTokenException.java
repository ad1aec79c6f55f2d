package com.ellelin.dmp.core.security.token.exception;

/** Thrown when a JWT can not be parsed, signed or verified */
public class JwtTokenException extends Exception {

	private static final long serialVersionUID = 1L;

	public JwtTokenException(String message, Throwable cause) {
		super(message, cause);
	}

	public JwtTokenException(Throwable cause) {
		super(cause);
	}
}
