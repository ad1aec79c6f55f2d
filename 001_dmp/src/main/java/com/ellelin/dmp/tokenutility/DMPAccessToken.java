/*
 * Contract for a token that exposes its value, lifetime and type, and can renew itself.
 */
package com.ellelin.dmp.tokenutility;

public interface DMPAccessToken {
	
	public String getAccess_token();
	public int getExpires_in();
	public DMPAccessTokenType getTokenType();
	public void refreshToken();
	
	public static enum DMPAccessTokenType {
		USER,
		SOLUTION
	}
}
