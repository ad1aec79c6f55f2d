package com.ellelin.dmp.core.adm.model;

/**
 * Holds the outcome of a registration call: message, optional exception, HTTP status and schema
 * difference text. The status starts at 200, and the failure flag is set by setHttpCode for 400 or
 * 500 and by setE through its switch to 500; neither setter clears the flag.
 */
public class ComponentRegistrationResponse {
	private boolean isFailure;
	private Exception e;
	private String msg;
	private int httpCode = 200;
	private String schemaDiff;
	
	public ComponentRegistrationResponse() {};
	
	public ComponentRegistrationResponse(String msg, int httpCode) {
		setMsg(msg);
		setHttpCode(httpCode);
	}
	
	public ComponentRegistrationResponse(String msg, Exception e) {
		setMsg(msg);
		setE(e);
	}
	
	/**
	 * A non-null exception first sets 500 and marks failure; the given code then replaces 500, but
	 * the failure flag stays true.
	 */
	public ComponentRegistrationResponse(String msg, Exception e, int httpCode) {
		setMsg(msg);
		setE(e);
		setHttpCode(httpCode);
	}

	public String getSchemaDiff() {
		return schemaDiff;
	}

	public void setSchemaDiff(String schemaDiff) {
		this.schemaDiff = schemaDiff;
	}

	public boolean isFailure() {
		return isFailure;
	}

	public void setFailure(boolean failure) {
		isFailure = failure;
	}

	public Exception getE() {
		return e;
	}

	public void setE(Exception e) {
		this.e = e;
		// A null exception leaves the status and failure flag unchanged.
		if(e != null) {
			this.setHttpCode(500);
		}
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public int getHttpCode() {
		return httpCode;
	}

	public void setHttpCode(int httpCode) {
		this.httpCode = httpCode;
		// Bad requests (400) and server errors (500) count as failures
		if(httpCode == 400 || httpCode == 500) {
			this.isFailure = true;
		}
	}
	
	
}
