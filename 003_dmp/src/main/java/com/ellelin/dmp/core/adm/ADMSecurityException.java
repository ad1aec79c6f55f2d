/*
 * Unchecked exception whose four constructors pass an optional message and cause unchanged to
 * RuntimeException, so callers need not declare it.
 */
package com.ellelin.dmp.core.adm;

public class ADMSecurityException extends RuntimeException {

    public ADMSecurityException() {
        super();
    }

    public ADMSecurityException(String message, Throwable t) {
        super(message, t);
    }

    public ADMSecurityException(String message) {
        super(message);
    }

    public ADMSecurityException(Throwable t) {
        super(t);
    }

}
