package com.ellelin.dmp.context;

import java.util.Locale;
import java.util.Map;

/**
 * Utility to provide low level handling of DMP environment variables
 */
public class DMPEnvUtil {
    /**
     * Helper function to remove restricted information from environment.
     * Passwords and protected keys should not be sent over rest calls.
     * @param env that holds decrypted information restricted from display like
     * worker passwords, rest api keys etc.
     */
    public static void removeRestrictedEnvData(Map env) {
        // Changes the map in place, so the map must be mutable. Keys match case-insensitively,
        // e.g. "db_password" or "ENC_KEY". Put on an existing key is not a structural change, so
        // iterating keySet does not throw for HashMap.
        for(Object key : env.keySet()) {
            String KEY = String.valueOf(key).toUpperCase(Locale.ENGLISH);
            if(KEY.contains("PASSWORD")
                    || KEY.contains("_PASS")
                    || KEY.contains("_PWD") || KEY.endsWith("_ENC")
                    || KEY.startsWith("ENC_") ||
                    KEY.contains("SECRET") || KEY.contains("PRIVATE")) {
                env.put(key, "[removed]");
            }
        }
    }
}
