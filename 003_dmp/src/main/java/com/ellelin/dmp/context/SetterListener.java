/*
 * Callback that receives one property key and value, plus versioned and encrypted flags.
 */
package com.ellelin.dmp.context;

public interface SetterListener {
    public void setProperty(String key, String value, boolean versioned, boolean encrypted);
}
