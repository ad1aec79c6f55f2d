package com.ellelin.dmp.core;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The sign-in server's answer to a logout (oauth_logout.jsp).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LogoutInfo {

	private String result;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
