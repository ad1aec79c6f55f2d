/*
 * Checked exception for this application whose toString also lists every cause in the chain.
 */
package com.ellelin.dmp.core;

public class DMPException extends Exception {
	
	private static final long serialVersionUID = -1305115287372121528L;
	
	public DMPException() {
		super();
	}
	
	public DMPException(final String message) {
		super(message);
	}
	
	public DMPException(final Throwable cause) {
		super(cause);
	}
	
	public DMPException(final String message, final Throwable cause) {
		super(message, cause);
	}
	
	@Override
	public String toString() {
		// Walks the cause chain and adds one "Caused by:" line per level, so a single wrapped
		// IOException adds exactly one line.
		StringBuilder sb = new StringBuilder(super.toString());
		Throwable e = getCause();
		while (e != null) {
			sb.append("\nCaused by: ").append(e.toString());
			e = e.getCause();
		}
		return sb.toString();
	}
}
