package com.ellelin.dmp.security;

import java.text.Normalizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Validates HTTP header values to avoid header injection. A valid header value is non-empty and does not contain
 * carriage return or line feed characters.
 */
public class HttpHeaderValidator {

    // [^\x0d\x0a]+ - does reject the two chars cr and lf and matches any other characters in its place.
    static private Pattern allowPattern = Pattern.compile("[^\\x0d\\x0a]+");

    public static String validate(String value) {

        if (value != null) {
            // The NFD form is what gets returned, so "é" comes back as 'e' plus a combining
            // accent.
            String canonical = Normalizer.normalize(value, Normalizer.Form.NFD);

            // If value contains a character such as '\r' or '\n' the validator will fail
            Matcher matcher = allowPattern.matcher(canonical);
            if (matcher.matches()) {
                return canonical;
            }
        }

        // Null for null, empty, or CR/LF-containing input; callers must check for null.
        return null;
    }

}
