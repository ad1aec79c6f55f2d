/*
 * Resolves message keys from a resource bundle and formats them with MessageFormat when arguments
 * are given. It returns a marked key instead of throwing when the bundle or key is missing or the
 * pattern is bad.
 */
package com.ellelin.dmp.functions.descriptor;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Provides method to resolve string keys
 * for internationalized messages.
 */
public class Messages {
    private static final String BUNDLE_NAME = "com.ellelin.dmp.functions.descriptor.messages"; //$NON-NLS-1$

    private Messages() {}

    public static String getString(String key) {
        return getFormattedString(key);
    }

    public static String getFormattedString(String key, Object... args) {
        try {
            ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE_NAME);
            String message = bundle.getString(key);
            // Without arguments the text is returned raw, so braces and quotes in it are not
            // interpreted.
            if (args.length > 0) {
                MessageFormat formatter = new MessageFormat(message);
                message = formatter.format(args);
            }

            return message;
        } catch (MissingResourceException e) {
            // A missing bundle or key yields the key between exclamation marks, for example
            // "!title!". A malformed pattern yields it between question marks.
            return '!' + key + '!';
        } catch (IllegalArgumentException e) {
            return '?' + key + '?';
        }
    }
}
