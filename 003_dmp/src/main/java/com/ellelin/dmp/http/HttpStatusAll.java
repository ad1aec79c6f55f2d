/*
 * Status checker that accepts every status code, shared through INSTANCE.
 */
package com.ellelin.dmp.http;

import javax.annotation.concurrent.Immutable;

@Immutable
public class HttpStatusAll implements HttpStatusChecker {

    public static final HttpStatusAll INSTANCE = new HttpStatusAll();
    
    @Override
    public boolean isa(int status) {
        return true;
    }

}
