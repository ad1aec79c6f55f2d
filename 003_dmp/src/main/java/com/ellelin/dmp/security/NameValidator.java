package com.ellelin.dmp.security;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Validates the given name. A name can be up a certain number of characters in size and can only contain word
 * characters.
 */
public class NameValidator {
    /**
     * A maxNameLength below this is raised to it.
     */
    private static final int MIN_NAME_LENGTH = 1;
    private static final int MAX_NAME_LENGTH = 64;
    /**
     * The reluctant +? still has to cover the whole string under matches(), so it behaves like \w+
     * (ASCII letters, digits, underscore).
     */
    private static final Pattern ALLOWED_NAME_PATTERN = Pattern.compile("[\\w]+?");

    /**
     * Checks that the name provided meets the DMP standard for names. This method will use the default max length
     * for a name string.
     * @param name the name to validate
     * @return true if the name meets standards and false if it is invalid
     */
    public static boolean isValidName(String name) {
        return isValidName(name, MAX_NAME_LENGTH);
    }

    /**
     * Checks that the name provided meets the DMP standard for names. Will only allow the name if its size
     * does not exceed the maxNameLength parameter.
     * @param name the name to validate
     * @param maxNameLength drives the maximum size of the name.
     * @return true if the name meets standards and false if it is invalid
     */
    public static boolean isValidName(String name, int maxNameLength) {

        // Null, empty and whitespace-only names fail before length and pattern checks.
        if (StringUtils.isBlank(name)) {
            return false;
        }

        // e.g. a limit of 0 or -5 becomes 1, allowing one-character names.
        maxNameLength = Math.max(MIN_NAME_LENGTH, maxNameLength);

        if (name.length() > maxNameLength) {
            return false;
        }

        Matcher matcher = ALLOWED_NAME_PATTERN.matcher(name);
        return matcher.matches();
    }
}
