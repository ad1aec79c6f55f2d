package com.ellelin.dmp.security;

import com.ellelin.dmp.core.DMPException;

/**
 * Source of an access token; implementations also report whether the token belongs to a user.
 */
public interface AccessTokenProvider {

    /**
     * Based on the type of configured provider, returned the current access token
     */
    public abstract String getAccessToken() throws DMPException;
    
    /**
     * Returned the flag to indicate if it is a user token
     */
    public abstract boolean isUserToken();

}
