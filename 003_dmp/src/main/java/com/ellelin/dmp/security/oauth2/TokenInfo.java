package com.ellelin.dmp.security.oauth2;

import org.json.JSONObject;

/**
 * An access token issued by the OAuth2 server: the raw token, the Base64
 * encoded token that DMP endpoints take, its scope and the JWK key set of the
 * client that signs chain-of-custody tokens with it.
 */
public class TokenInfo {

	private String access_token;
	private String raw_token;
	private String scope;
	private JSONObject jwkKeySet;

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public String getRaw_token() {
		return raw_token;
	}

	public void setRaw_token(String raw_token) {
		this.raw_token = raw_token;
	}

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public JSONObject getJwkKeySet() {
		return jwkKeySet;
	}

	public void setJwkKeySet(JSONObject jwkKeySet) {
		this.jwkKeySet = jwkKeySet;
	}
}
