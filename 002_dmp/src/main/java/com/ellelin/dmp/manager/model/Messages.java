package com.ellelin.dmp.manager.model;

import com.ellelin.dmp.context.DMPContext;

public class Messages {
	private static final String BUNDLE_NAME = "com.ellelin.dmp.manager.model.messages"; //$NON-NLS-1$

	private Messages() {
	}

	public static String getString(String key) {
		return DMPContext.getString(BUNDLE_NAME, key);
	}

	public static String getFormattedString(String key, Object... args) {
		return DMPContext.getFormattedString(BUNDLE_NAME, key, args);
	}
}
