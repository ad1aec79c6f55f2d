package com.ellelin.dmp.core.security.token.io;

/**
 * Exception class representing errors while reading, creating or
 * using an Access Token.
 */
public class TokenException extends Exception {

	private static final long serialVersionUID = 6372054713925331617L;

	public TokenException() {
		super();
	}

	public TokenException(String message) {
		super(message);
	}

	public TokenException(Throwable cause) {
		super(cause);
	}

	public TokenException(String message, Throwable cause) {
		super(message, cause);
	}

}
