package com.ellelin.dmp.core.adm.dao.rest;

public class RestException extends Exception {

	private static final long serialVersionUID = 4476012093411364427L;
	private final int statusCode;

	public RestException(int statusCode, String message) {
		super(message);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}

}
