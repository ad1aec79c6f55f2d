/*
 * Rejects environment names missing from DescriptorElement.DMP_ENV by throwing
 * IllegalArgumentException; there is no return value to check.
 */
package com.ellelin.dmp.security;

import com.ellelin.dmp.component.descriptor.DescriptorElement;

public class EnvironmentValidator {

    public static void validateEnv(String inputEnv) {
        boolean valid = false;

        // A null name is always invalid, and matching is exact and case-sensitive.
        if (inputEnv != null) {
            for (int i = 0; i < DescriptorElement.DMP_ENV.length; i++) {
                if (inputEnv.equals(DescriptorElement.DMP_ENV[i])) {
                    valid = true;
                    break;
                }
            }
        }
        if (!valid) {
            throw new IllegalArgumentException("env string is invalid: " + inputEnv);
        }
    }
}
