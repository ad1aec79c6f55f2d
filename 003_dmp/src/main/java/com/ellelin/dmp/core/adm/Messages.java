package com.ellelin.dmp.core.adm;

import com.ellelin.dmp.context.DMPContext;

/**
 * Looks up strings in the com.ellelin.dmp.core.adm.messages bundle through DMPContext. It cannot
 * be instantiated.
 */
public class Messages {
    // This is the path of the resource bundle which stores all strings
    // to be i18nalized for this component.
    private static final String BUNDLE_NAME = "com.ellelin.dmp.core.adm.messages"; //$NON-NLS-1$

    private Messages() {
        // Nothing to do here
    }

    public static String getString(String key) {
        return DMPContext.getString(BUNDLE_NAME, key);
    }

    public static String getFormattedString(String key, Object... args) {
        return DMPContext.getFormattedString(BUNDLE_NAME, key, args);
    }
}
