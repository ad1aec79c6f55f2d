/*
 * Mutable token bean. Jackson fills access_token and expires_in from the token endpoint's JSON
 * through the setters. SolutionTokenProvider then copies in its credentials, base URL and type, so
 * the token can later renew itself through refreshToken. The ignore list keeps the credential
 * fields and token_type out of JSON binding, and ignoreUnknown skips any other response keys.
 */
package com.ellelin.dmp.tokenutility.impl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.ellelin.dmp.tokenutility.DMPAccessToken;
import com.ellelin.dmp.tokenutility.DMPAccessTokenProvider;

@JsonIgnoreProperties(value = {"token_type", "_clientId", "_secretKey", "_openAMURL", "_userName", "_password"}, ignoreUnknown = true)
public class DMPAccessTokenImpl implements DMPAccessToken {
	private String _access_token = null;
	// Stays 0 if the response JSON has no expires_in.
	private int _expires_in;
	private DMPAccessTokenType _token_type = null;
	
	// Set by the provider rather than from JSON; refreshToken uses them to request a replacement
	// token.
	private String _clientId = null;
	private String _secretKey = null;
	private String _openAMURL = null;
	private String _userName = null;
	private String _password = null;
		
	public String getAccess_token() {
		return _access_token;
	}
	
	public void setAccess_token(String access_token) {
		this._access_token = access_token;
	}
	
	public int getExpires_in() {
		return _expires_in;
	}
	
	public void setExpires_in(int expires_in) {
		this._expires_in = expires_in;
	}
	
	public DMPAccessTokenType getTokenType() {
		return _token_type;
	}
	
	public void setTokenType(DMPAccessTokenType dmpAccessTokenType) {
		this._token_type = dmpAccessTokenType;
	}
	
	// Renews only SOLUTION tokens, and only the token string is replaced. If the provider returns
	// null, the old value stays, and expires_in is never updated. Throws NullPointerException if
	// the type was never set.
	public void refreshToken() {
		if(getTokenType().toString().equals(DMPAccessTokenType.SOLUTION.toString())) {
			DMPAccessTokenProvider solutionTokenProvider = AccessTokenProvider.createSolutionTokenProvider(_clientId, _secretKey, _openAMURL);
			DMPAccessToken newToken = solutionTokenProvider.getAccessToken();
			if(newToken != null) {
				setAccess_token(newToken.getAccess_token());
			}
		}
	}
	

	public String get_clientId() {
		return _clientId;
	}


	public void set_clientId(String _clientId) {
		this._clientId = _clientId;
	}


	public String get_secretKey() {
		return _secretKey;
	}


	public void set_secretKey(String _secretKey) {
		this._secretKey = _secretKey;
	}


	public String get_openAMURL() {
		return _openAMURL;
	}


	public void set_openAMURL(String _openAMURL) {
		this._openAMURL = _openAMURL;
	}


	public String get_userName() {
		return _userName;
	}


	public void set_userName(String _userName) {
		this._userName = _userName;
	}


	public String get_password() {
		return _password;
	}


	public void set_password(String _password) {
		this._password = _password;
	}
}
