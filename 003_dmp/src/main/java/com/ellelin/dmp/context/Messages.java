/*
 * Looks up strings and formatted strings in this package's messages bundle by delegating to
 * DMPContext with the fixed bundle name.
 */
package com.ellelin.dmp.context;

/**
 * Messages is a wrapper for the <code>messages</code> ResourceBundle.
 *
 */
public class Messages {
	
	private static final String BUNDLE_NAME = "com.ellelin.dmp.context.messages"; //$NON-NLS-1$

	private Messages() {}

	public static String getString(String key) {
	    return DMPContext.getString(BUNDLE_NAME, key);
	}

    public static String getFormattedString(String key, Object... args) {
        return DMPContext.getFormattedString(BUNDLE_NAME, key, args);
    }
}
