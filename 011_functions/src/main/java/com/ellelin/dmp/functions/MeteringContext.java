package com.ellelin.dmp.functions;

/**
 * Metering labels of the current request, passed on to the services it calls
 * (X-Fico-Metering header).
 */
public interface MeteringContext {

    /**
     * Sets a label; a null value removes it.
     */
    void set(String label, String value);

    /**
     * @return the value of the label or null when it is not set
     */
    String get(String label);

    boolean isEmpty();

    /**
     * @return a number that changes whenever the labels change
     */
    long getVersion();

    /**
     * Puts the labels into the logging context.
     */
    void setLoggingContext();
}
