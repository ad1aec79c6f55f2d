package com.ellelin.dmp.error;

/**
 * An error as DMP services report it: a code and a message.
 */
public class DMPError {

	private String code;
	private String message;

	public DMPError() {
	}

	public DMPError(final String code, final String message) {
		this.code = code;
		this.message = message;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
