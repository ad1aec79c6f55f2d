/*
 * Static helpers for "1"/"0" flag strings, SQL timestamps, truncation and building a validated
 * solution namespace.
 */
package com.ellelin.dmp.core;

import com.ellelin.dmp.component.descriptor.DescriptorElement;
import com.ellelin.dmp.security.SolutionIdValidator;
import com.ellelin.dmp.security.XssUtils;

import java.sql.Timestamp;
import java.util.Date;

import javax.annotation.Nullable;

public class CoreUtil {
    
    private static String UNDERSCORE = "_";

    /**
     * Only "1" or "y", in any case, are true; "true", "yes" and null all give false. toString
     * below writes the matching "1" or "0".
     */
    public static boolean toBoolean(String v) {
        if (v == null)
            return false;

        if (("1".equalsIgnoreCase(v)) || ("y".equalsIgnoreCase(v))) {
            return true;
        }

        return false;
    }

    public static String toString(boolean v) {
        if (v == true) return "1";

        return "0";
    }

    public static Timestamp getTimestamp() {
        return new Timestamp(new Date().getTime());
    }

    public static Timestamp javaDateToSqlTimestamp(Date date) {
        return new Timestamp(date.getTime());
    }

    public static String getUserID() {
        return System.getProperty("user.name", "unknown");
    }

    /**
     * Keeps the first len characters, e.g. "abcdef" with 3 gives "abc". Null and shorter strings
     * come back unchanged.
     */
    public static String truncate(String s, int len) {
        if ((s != null) && (s.length() > len)) {
            return s.substring(0, len);
        } else {
            return s;
        }
    }

    /**
     * 
     * @return a concatenated solutionId_env, or null if the solution ID or the
     *         environment is not valid
     */
    @Nullable
    public static String getSolutionNamespace(String solutionId, String env) {
        // Returns null at once when the solution ID fails SolutionIdValidator.
        if (!SolutionIdValidator.checkSolutionId(solutionId)) {
            return null;
        }

        // The env must equal an entry of DescriptorElement.DMP_ENV exactly, case included; a null
        // env matches nothing.
        boolean isValidEnv = false;
        for (int i = 0; i < DescriptorElement.DMP_ENV.length; i++) {
            if (DescriptorElement.DMP_ENV[i].equals(env)) {
                isValidEnv = true;
                break;
            }
        }
        
        // For example, "sol1" with a listed "dev" gives "sol1_dev". An unlisted env leaves the
        // value null, which is still passed to the XSS filter.
        String solutionNamespace = isValidEnv ? solutionId + UNDERSCORE + env : null;
        return sanitizeUserText(solutionNamespace);
    }     

    private static String sanitizeUserText(String text) {
        return XssUtils.stripXSS(text);
    }
}
