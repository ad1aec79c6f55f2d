package com.ellelin.dmp.security.web;

import com.ellelin.dmp.context.DMPContext;

/**
 * Static access to the security web message bundle; the private constructor prevents instances.
 */
public class Messages {

	private static final String BUNDLE_NAME = "com.ellelin.dmp.security.web.messages";

	private Messages() {
	}

	/**
	 * User defined Error message string property
	 * 
	 * @param key String
	 * @return String
	 */
	public static String getString(String key) {
		// Looks the key up in this package's messages bundle through DMPContext.
		return DMPContext.getString(BUNDLE_NAME, key);
	}
	
	/**
	 * User defined Error message string property formatted
	 * 
	 * @param key String
	 * @param  args Object...
	 * @return String
	 */
	public static String getFormattedString(String key,  Object... args) {
		return DMPContext.getFormattedString(BUNDLE_NAME, key, args);
	}
}
