package com.ellelin.dmp.core.component;

import com.ellelin.dmp.context.DMPContext;

public class Messages {
    /**
     * Bundle base name passed to DMPContext for every lookup and format.
     */
    private static final String BUNDLE_NAME = "com.ellelin.dmp.core.component.messages"; //$NON-NLS-1$

    /**
     * Private, because the class only offers static lookups.
     */
    private Messages() {
    }

    /**
     * Looks up a message in the component message bundle.
     * 
     * @param key the message key
     * @return the message
     */
    public static String getString(String key) {
        return DMPContext.getString(BUNDLE_NAME, key);
    }

    /**
     * Looks up a message in the component message bundle and formats it.
     * 
     * @param key the message key
     * @param args the format arguments
     * @return the formatted message
     */
    public static String getFormattedString(String key, Object... args) {
        return DMPContext.getFormattedString(BUNDLE_NAME, key, args);
    }
}
