package com.ellelin.dmp.core;

/**
 * Status line and body of an HTTP response, the body read as a string.
 */
public class RestResponse {

	private int statusCode;
	private String reasonPhrase;
	private String entity;

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getReasonPhrase() {
		return reasonPhrase;
	}

	public void setReasonPhrase(String reasonPhrase) {
		this.reasonPhrase = reasonPhrase;
	}

	public String getEntity() {
		return entity;
	}

	public void setEntity(String entity) {
		this.entity = entity;
	}
}
