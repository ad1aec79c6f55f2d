/*
 * Single-method contract through which callers obtain an access token.
 */
package com.ellelin.dmp.tokenutility;

public interface DMPAccessTokenProvider {
	public DMPAccessToken getAccessToken();
}
