/*
 * Message holder that pairs a bundle key with format arguments and resolves the text through
 * DMPContext each time getMessage is called.
 */
package com.ellelin.dmp.core.event;

import com.ellelin.dmp.context.DMPContext;

import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.ellelin.dmp.core.event.messages";

	public static final String ERROR_CONFIG = "ERROR.CONFIG";
	public static final String ERROR_SYSTEM = "ERROR.SYSTEM";
	public static final String ERROR_UNKNOWN = "ERROR.UNKNOWN";

	private String _id;
	
	private Object[] _args;

	/**
	 * Loaded at class initialization; if the bundle is missing, getBundle throws and the class
	 * fails to initialize.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	public Messages(String id) {
		_id = id;
		// Uses empty arguments so that formatting always receives a non-null array.
		_args = new Object[] {};
	}

	public Messages(String id, Object... args) {
		_id = id;
		_args = args;
	}

	public String getMessage() {
		return getFormattedString(_id, _args);
	}

	public static String getString(String key) {
		return DMPContext.getString(BUNDLE_NAME, key);
	}

	public static String getFormattedString(String key, Object... args) {
		return DMPContext.getFormattedString(BUNDLE_NAME, key, args);
	}

	protected ResourceBundle getResourceBundle() {
		return RESOURCE_BUNDLE;
	}
}
