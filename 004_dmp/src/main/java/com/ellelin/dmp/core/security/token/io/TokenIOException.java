package com.ellelin.dmp.core.security.token.io;

/**
 * Exception class representing errors from any of the Access Token
 * I/O components.
 */
public class TokenIOException extends TokenException {

	private static final long serialVersionUID = -2437109429033192694L;

	public TokenIOException() {
		super();
	}

	public TokenIOException(String message) {
		super(message);
	}

	public TokenIOException(Throwable cause) {
		super(cause);
	}

	/**
	 * readToken uses this form to keep the underlying failure as the cause.
	 */
	public TokenIOException(String message, Throwable cause) {
		super(message, cause);
	}

}
