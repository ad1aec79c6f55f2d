/*
 * Accepts any status found in a set of codes. The array is copied, so later changes by the caller
 * have no effect, and an empty array accepts every status.
 */
package com.ellelin.dmp.http;

public class HttpStatusContains implements HttpStatusChecker {

    private int[] statuses;
    
    public HttpStatusContains(int[] statuses) {
        this.statuses = statuses.clone();
    }
    
    @Override
    public boolean isa(int status) {
        return contains(status);
    }
    
    private boolean contains(final int key) {
        // Match any
        if (statuses.length == 0) {
            return true;
        }
        for (final int i : statuses) {
            if (i == key) {
                return true;
            }
        }
        return false;
    }
}
