package com.ellelin.dmp.core.security.token.io;

import com.ellelin.dmp.core.security.token.DMPToken;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Interface that defines the expected behavior (methods) that an Token Handler
 * (IO) would have.
 * 
 * @see {@link DMPToken}
 */
public interface TokenHandler {
	/**
	 * Initializes the Token Handler with data provided in the tokenInitMap.
	 * 
	 * @param tokenInitMap
	 * @throws TokenException
	 */
	public void initialize(Map<String, Object> tokenInitMap)
			throws TokenException;

	/**
	 * Creates an instance of the DMPToken from data provided in the
	 * tokenStoreInfo. The exact format of data depends on the implementation
	 * of the interface.
	 * 
	 * @param tokenStoreInfo
	 * @return DMPToken instance
	 * @throws TokenException
	 */
	public DMPToken createToken(
			@SuppressWarnings("unchecked") Map<String, Object> tokenStoreInfo)
			throws TokenException;

	/**
	 * Reads the DMPToken data and creates the instance
	 * of the DMPToken from the same data by internally calling createToken()
	 * 
	 * @return The new DMPToken
	 * @throws TokenException
	 *             If the new DMPToken could not be created.
	 */
	public DMPToken readToken(Map<String, Object> tokenStoreInfo)
			throws TokenException;

	/**
	 * @param tokenStoreInfo
	 *            information to use when calculating (or retrieving) the
	 *            refresh URL
	 * @return the redirect URL; null by default
	 * @throws TokenException
	 * @throws UnsupportedEncodingException
	 */
	default public String getRedirectURL(Map<String, Object> tokenStoreInfo)
			throws TokenException, UnsupportedEncodingException {
		// This default always returns null, meaning no redirect, so callers must accept null.
		// HeaderTokenHandler does not override it, so header-based tokens never supply a redirect
		// URL.
		return null;
	}
}
