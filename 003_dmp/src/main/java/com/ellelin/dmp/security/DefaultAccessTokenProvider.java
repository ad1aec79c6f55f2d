/*
 * Supplies an access token from an Oauth2Client when one could be built, and otherwise from the
 * current user principal in the DMP security context. isUserToken reports which of the two sources
 * is in use.
 */
package com.ellelin.dmp.security;

import com.ellelin.dmp.context.DMPContext;
import com.ellelin.dmp.core.DMPException;
import com.ellelin.dmp.security.oauth2.Oauth2Client;

public class DefaultAccessTokenProvider implements AccessTokenProvider {

    private Oauth2Client oAuthClient;

    /**
     * An IllegalArgumentException from the client constructor leaves oAuthClient null, which
     * switches this provider to user tokens.
     */
    public DefaultAccessTokenProvider() {
        try {
            this.oAuthClient = new Oauth2Client();
        } catch (IllegalArgumentException e) {
            // Ignore - continue
        }
    }

    public DefaultAccessTokenProvider(String oAuthUrl, String clientId, String clientSecret, String realm) {
        this.oAuthClient = new Oauth2Client(oAuthUrl, clientId, clientSecret, realm);
    }

    public String getAccessToken() throws DMPException {
        if (oAuthClient != null) {
            return oAuthClient.getClientAccessToken().getAccess_token();
        } else {

            // Throws DMPException when there is neither a client nor a user principal to take a
            // token from.
            if (DMPContext.getContext().getSecurityContext().getUserPrincipal() != null) {
                return DMPContext.getContext().getSecurityContext().getUserPrincipal().getAccessToken();
            } else {
                throw new DMPException("DefaultAccessTokenProvider has no way of obtaining access token");
            }

        }
    }

    public boolean isUserToken() {
        return oAuthClient == null;
    }

}
