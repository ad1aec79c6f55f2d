/*
 * Static factory that takes client credentials and a base URL and returns a solution-token
 * provider without exposing the concrete class.
 */
package com.ellelin.dmp.tokenutility.impl;

import com.ellelin.dmp.tokenutility.DMPAccessTokenProvider;

public class AccessTokenProvider {
	
	public static DMPAccessTokenProvider createSolutionTokenProvider(String clientId, String secretKey, String openAMURL) {
		DMPAccessTokenProvider solutionTokenProvider = new SolutionTokenProvider(clientId, secretKey, openAMURL);
		return solutionTokenProvider;
	}
}
