/*
 * Holds a compact JSON form of a token, keyed by the single letters v, a, r and u for version,
 * access token, refresh token and refresh URL. It is built either from those four values or from
 * an existing JSONObject or JSON text, and the getters read the same keys back.
 */
package com.ellelin.dmp.core.security.token.io;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenJSON {
    private static final String versionLabel = "v";
    private static final String accessTokenLabel = "a";
    private static final String refreshTokenLabel = "r";
    private static final String refreshURLLabel = "u";

    JSONObject token = new JSONObject();

    public TokenJSON(String version, String accessToken, String refreshToken, String refreshURL) throws JSONException {
        valueToToken(versionLabel, version);
        valueToToken(accessTokenLabel, accessToken);
        valueToToken(refreshTokenLabel, refreshToken);
        valueToToken(refreshURLLabel, refreshURL);
    }

    /**
     * Keeps the given object itself, so later changes to pToken show through this instance.
     */
    public TokenJSON(JSONObject pToken) throws TokenIOException {
        if (null != pToken) {
            this.token = pToken;
        } else {
            throw new TokenIOException("Token JSON is null");
        }
    }

    public TokenJSON(String jsonStr) throws TokenIOException,JSONException {
    	this(new JSONObject(jsonStr));
    }
    
    /**
     * Null or blank values are stored as JSONObject.NULL, so every key is present; a blank name
     * stores nothing.
     */
    private void valueToToken(String name, String value) throws JSONException {
        if (name != null && name.trim().length() > 0) {
            if (value != null && value.trim().length() > 0) {
                token.put(name, value);
            } else {
                token.put(name, JSONObject.NULL);
            }
        }
    }

    public String getAccessToken() throws JSONException {
        return token.getString(accessTokenLabel);
    }

    public String getRefreshToken() throws JSONException {
        return token.getString(refreshTokenLabel);
    }

    /**
     * Unlike the other getters, a key holding JSONObject.NULL gives null here, because only String
     * values pass the instanceof check.
     */
    public String getVersion() throws JSONException {
    	Object v = token.get(versionLabel);
		return v instanceof String ? ((String) v) : null;
    }
    
    public String getRefreshURL() throws JSONException {
        return token.getString(refreshURLLabel);
    }

    public String toString() {
        String str = "";
        if (token != null) {
            str = token.toString();
        }
        return str;
    }
}
