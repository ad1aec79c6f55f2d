/*
 * Accepts exactly one status code, so new HttpStatusCheck(404) accepts only 404.
 */
package com.ellelin.dmp.http;

public class HttpStatusCheck implements HttpStatusChecker {

    private int acceptStatus;
    
    public HttpStatusCheck(int status) {
        this.acceptStatus = status;
    }
    
    @Override
    public boolean isa(int status) {
        return status == acceptStatus;
    }
}
