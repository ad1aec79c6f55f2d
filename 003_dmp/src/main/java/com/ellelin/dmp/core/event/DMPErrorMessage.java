/*
 * Messages subtype for the error text that DMPErrorEvent carries.
 */
package com.ellelin.dmp.core.event;

public class DMPErrorMessage extends Messages {

	public DMPErrorMessage(String id) {
		super(id);
	}

	public DMPErrorMessage(String id, Object... args) {
		super(id, args);
	}

}
