/*
 * Predicate that decides whether an HTTP status code is acceptable.
 */
package com.ellelin.dmp.http;

public interface HttpStatusChecker {
    boolean isa(int status);
}
