/*
 * Accepts the 2xx success range, so 200 to 299 pass while 199 and 300 fail. One shared instance is
 * kept in INSTANCE.
 */
package com.ellelin.dmp.http;

import javax.annotation.concurrent.Immutable;

@Immutable
public class HttpStatusGood implements HttpStatusChecker {

    public static final HttpStatusGood INSTANCE = new HttpStatusGood();
    
    @Override
    public boolean isa(int status) {
        if (status >= 200 && status < 300) {
            return true;
        } else {
            return false;
        }
    }

}
