package com.ellelin.dmp.context.health;

import com.ellelin.dmp.context.DMPContext;

/**
 * Used to load up the messages file.
 *
 */
public class Messages {
	/**
	 * Keys are looked up in this bundle through DMPContext. getFormattedString also fills
	 * placeholders from args.
	 */
	private static final String BUNDLE_NAME = "com.ellelin.dmp.context.health.messages"; //$NON-NLS-1$

	private Messages() {}

	/**
	 * This will fetch you the appropriate locale string.
	 *
	 * @param key the message key
	 * @return the localized message
	 */
	public static String getString(String key) {
		return DMPContext.getString(BUNDLE_NAME, key);
	}
	public static String getFormattedString(String key, Object... args) {
		return DMPContext.getFormattedString(BUNDLE_NAME, key, args);
	}

}
