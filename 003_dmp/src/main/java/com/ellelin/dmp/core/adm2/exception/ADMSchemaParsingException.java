/*
 * Schema-parsing failure type built on ADMException. Each of its four constructors passes the
 * message and cause straight to the parent, so catching ADMException also catches this type.
 */
package com.ellelin.dmp.core.adm2.exception;

/**
 * Exception for a problem during parsing of ADM schema.
 */
public class ADMSchemaParsingException extends ADMException {

	private static final long serialVersionUID = -4453223739342894995L;

	public ADMSchemaParsingException() {
		super();
	}
	
	public ADMSchemaParsingException(String message) {
		super(message);
	}

	public ADMSchemaParsingException(Throwable cause) {
		super(cause);
	}

	public ADMSchemaParsingException(String message, Throwable cause) {
		super(message, cause);
	}
}
