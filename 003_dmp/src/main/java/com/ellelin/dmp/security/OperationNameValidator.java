package com.ellelin.dmp.security;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Accepts operation names made of letters, digits, underscores and hyphens, from 1 to 256
 * characters; null is rejected.
 */
public class OperationNameValidator {

    private static Pattern allowPattern = Pattern.compile("[a-zA-Z0-9_-]+");
    private static final int ALLOW_LENGTH = 256;

    public static boolean isValid(String value) {

        if (value == null) {
            return false;
        }

        Matcher matcher = allowPattern.matcher(value);
        // A single space or dot anywhere makes the whole match fail.
        return matcher.matches() && value.length() <= ALLOW_LENGTH;
    }

}
