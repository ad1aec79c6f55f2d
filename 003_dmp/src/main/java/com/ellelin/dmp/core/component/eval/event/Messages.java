/*
 * Holds a message id and its arguments, and formats them only when getMessage is called. Lookup
 * and formatting go through DMPContext using this package's messages bundle name, and the static
 * helpers also work without an instance.
 */
package com.ellelin.dmp.core.component.eval.event;

import com.ellelin.dmp.context.DMPContext;

import java.util.ResourceBundle;

/**
 * This class to localize the error messages.
 */
public class Messages {


    private static final String BUNDLE_NAME = "com.ellelin.dmp.core.component.eval.event.messages";
    /**
     * Loaded during class initialization, so a missing bundle stops the class from loading; only
     * getResourceBundle hands this object out, while formatting passes just the bundle name.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME); 
    
    private String _id;
    private Object[] _args;
    

    /**
     * These are just to map id's being used in the system
     */
    public static final String ERROR_EVAL = "ERROR_EVALUATION";
    public static final String ERROR_CONFIG = "ERROR_CONFIG";
    public static final String ERROR_SYSTEM = "ERROR_SYSTEM";
    public static final String ERROR_PROGRAM = "ERROR_PROGRAM";
    public static final String ERROR_UNKNOWN = "ERROR_UNKNOWN";

    public Messages(String id) {
        _id = id;
        // Stores an empty array instead of null, so getMessage passes an empty argument list to
        // the formatter.
        _args = new Object[0];
    }

    public Messages(String id, Object... args) {
        _id = id;
        _args = args;
    }
    
    public String getMessage() {
        return getFormattedString(_id, _args);
    }
    
    public static String getString(final String key) {
    	return DMPContext.getString(BUNDLE_NAME, key);
    }
    
    public static String getFormattedString(final String key, final Object ... args) {
    	return DMPContext.getFormattedString(BUNDLE_NAME, key, args);
	}
    
    protected ResourceBundle getResourceBundle() {
    	return RESOURCE_BUNDLE;
    }
}
