package com.ellelin.dmp.security.oauth2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/** The token information the OAuth2 server returns for a valid access token */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SessionInfo {

	private List<String> scope;
	private List<String> scopes;

	public List<String> getScope() {
		return scope;
	}

	public void setScope(List<String> scope) {
		this.scope = scope;
	}

	public List<String> getScopes() {
		return scopes;
	}

	public void setScopes(List<String> scopes) {
		this.scopes = scopes;
	}
}
