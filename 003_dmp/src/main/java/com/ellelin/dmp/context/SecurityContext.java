/*
 * Carries the authenticated principal for a request and obtains OAuth2 client access tokens
 * through one lazily created, process-wide Oauth2Client. getClientAccessToken can either return
 * the plain client token or wrap it in a signed chain-of-custody JWT. That JWT's claims are drawn
 * from the component context, the client's credentials, an optional scope check and requester data
 * derived from the principal. Static helpers check a principal's scopes for super-admin or
 * solution-wide access.
 */
package com.ellelin.dmp.context;

import com.ellelin.dmp.core.security.jwk.enums.IamJwkAlg;
import com.ellelin.dmp.core.security.utils.JwtUtils;
import com.ellelin.dmp.security.oauth2.Oauth2Client;
import com.ellelin.dmp.security.oauth2.Oauth2ClientException;
import com.ellelin.dmp.security.oauth2.SessionInfo;
import com.ellelin.dmp.security.oauth2.TokenInfo;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.jose4j.jwt.JwtClaims;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecurityContext extends ContextBase {

	private final static Logger LOGGER = LoggerFactory.getLogger(SecurityContext.class);
	
	public static final String MDC_USER_ID = "userId";
	public static final String SOLUTION_INSTANCES_ALL_SCOPE = "solutionInstances:all";
	
	private DMPUserPrincipal userPrincipal;

	/**
	 * Static, so every SecurityContext instance and thread uses the same client, realm included.
	 */
	private static Oauth2Client oauthClient;

	private static JwtUtils jwtUtils = new JwtUtils();

	public SecurityContext() {
	}

	/**
	 * The copy holds the same principal object as the source, not a cloned one.
	 */
	public SecurityContext(SecurityContext source) {
	    super(source);
	    setUserPrincipal(source.getUserPrincipal());
	}
	
	@Override
	public boolean isSet() {
		return userPrincipal != null;
	}
	
	// access

	public DMPUserPrincipal getUserPrincipal() {
		return userPrincipal;
	}

	public void setUserPrincipal(DMPUserPrincipal userPrincipal) {
		this.userPrincipal = userPrincipal;
	}

	public String getClientAccessToken() throws Oauth2ClientException {
		return getOauth2Client().getClientAccessToken().getAccess_token();
	}
	
	/**
	 * Returns the client access token, or a signed chain-of-custody JWT when
	 * enableChainOfCustody is set.
	 * 
	 * @param enableChainOfCustody
	 * @param bIncludeComponentScopes
	 * @return the access token or the signed chain-of-custody token
	 * @throws Oauth2ClientException
	 */
	public String getClientAccessToken(boolean enableChainOfCustody, boolean bIncludeComponentScopes) throws Oauth2ClientException {
		
		// The plain access token is the result unless chain of custody replaces it with the signed
		// JWT.
		String clientAccessToken = "";
		
		try {
			
			Oauth2Client oauth2Client = getOauth2Client();
			TokenInfo tokenInfo = oauth2Client.getClientAccessToken();
			clientAccessToken = tokenInfo.getAccess_token();
			
			if (enableChainOfCustody) {
				
				String clientId = getOauth2Client().getClientId();
				String solutionId = DMPContext.getContext().getComponentContext().getSolutionUUID();
				String componentTenantId = DMPContext.getContext().getComponentContext().getOrganizationId();
				String issuer = getOauth2Client().getIamServerUrl() + "/application/" + clientId;
				
				JwtClaims jwtClaims = new JwtClaims();
				jwtClaims.setIssuer(issuer);
				jwtClaims.setAudience("solutionId:" + solutionId);
				
				String cocRequestId = getCocRequestId();
				
				/**
				 * rid -- requestId (from the requester's "rid" attribute, or generated)
				 * sid -- currentSolutionInstanceId (uuid of the currently executing component)
				 * cid -- requestingClientId (ie, down stream component making the request)
				 * tid -- component tenant: the tenant id of the currently executing component (currentSolutionInstance orgId) 
				 */
				jwtClaims.setStringClaim("rid", cocRequestId);
				jwtClaims.setStringClaim("sid", solutionId);
				jwtClaims.setStringClaim("cid", clientId);
				jwtClaims.setStringClaim("tid", componentTenantId);
				
				jwtClaims.setClaim("isCocToken", true);
				
				// The scope claim takes the token's scope list when one is present, and otherwise
				// wraps the single scope value in a JSON array.
				if (bIncludeComponentScopes) {
					SessionInfo token = oauth2Client.verifyToken(tokenInfo); 
					JSONArray jaTokenScopes = new JSONArray();
					if( token.getScopes() != null )
						jaTokenScopes = new JSONArray( token.getScopes() );
					else
						jaTokenScopes = new JSONArray( token.getScope() );
					
					jwtClaims.setClaim("scope", jaTokenScopes);
				}
				
				JSONObject joRqstrData = getCocRequesterDataObject();
				// The subject is the requester's uid, or the client ID if the requester data has
				// no uid. With no principal at all, the subject is the client ID.
				if (joRqstrData != null) {
					jwtClaims.setSubject( joRqstrData.optString("uid", clientId) );
					jwtClaims.setClaim( "rdata", joRqstrData);
				} else {
					jwtClaims.setSubject(clientId);
				}
				
				JSONObject joClientJwkSet = tokenInfo.getJwkKeySet();
				// The JWT is signed with the EC key from the client's own JWK set, so the claims
				// above are vouched for by this client.
				clientAccessToken = jwtUtils.getSignedJwt(jwtClaims, joClientJwkSet, IamJwkAlg.EC);
				
			}
			return clientAccessToken;
		} 
		catch (Exception ex) {
			// Every failure, including one from signing or JSON handling, is rethrown as an
			// Oauth2ClientException carrying only the original message.
			throw new Oauth2ClientException(ex.getMessage());
		}
	}
	
	private String getCocRequestId() {
		String cocRequestId = "";
		DMPUserPrincipal dmpUserPrincipal = getUserPrincipal();
		
		if (dmpUserPrincipal != null) {
			cocRequestId = dmpUserPrincipal.getUserAttributeValue("rid");
		}
		
		// Blank covers null, empty and whitespace-only values, so a missing "rid" attribute or an
		// absent principal both get a fresh random UUID.
		if (StringUtils.isBlank(cocRequestId)) {
			cocRequestId = UUID.randomUUID().toString();
		}
		
		return cocRequestId;
	}

	private JSONObject getCocRequesterDataObject() throws Exception {
		
		JSONObject joRqstrData = null;
		
		DMPUserPrincipal dmpUserPrincipal = getUserPrincipal();
		if( dmpUserPrincipal == null )
			return null;
		
		joRqstrData = dmpUserPrincipal.getRequesterData();
		// The built object records the user ID, groups, tenant ID and whether the principal is a
		// user rather than a client application.
		if( joRqstrData == null ) {
			joRqstrData = new JSONObject();
			joRqstrData.put("uid", dmpUserPrincipal.getUserId());
			joRqstrData.put("grps", dmpUserPrincipal.getGroups());
			joRqstrData.put("tid", dmpUserPrincipal.getOrganizationId());
			
			boolean isUserToken = !dmpUserPrincipal.isClientApplication();
			joRqstrData.put("iut", isUserToken);
		}
		
		if( LOGGER.isDebugEnabled() )
			LOGGER.debug( "Requester data object::{}", joRqstrData );
		
		return joRqstrData;
	}
	

	protected static Oauth2Client getOauth2Client() {
		// Created on first use. Later calls return that instance.
		if (oauthClient == null) {
			oauthClient = new Oauth2Client();
		}
		return oauthClient;
	}

	public static String getRealm() {
		return getOauth2Client().getRealm();
	}

	public static void setRealm(String realm) {
		getOauth2Client().setRealm(realm);
	}

	@Override
	public void setLoggingContext() {
		// The MDC user ID is null when no principal is set.
		setLoggingContext(MDC_USER_ID, getUserPrincipal() != null ? getUserPrincipal().getUserId() : null);
	}
	
	public static boolean isSuperAdminUser(DMPUserPrincipal principal) {
	    if (principal == null)
	        return false;
        
        // Exact match on the super-admin scope string, ignoring case. A scope that merely contains
        // it does not count.
        for (String scope : principal.getScopes()) {
            if (scope.equalsIgnoreCase("SUPER_ADMIN_METHOD:SUPER_ADMIN_FQDN")) {
                return true;
            }
        }
        return false;

	}
    public static boolean hasSolutionWideAccess(DMPUserPrincipal principal) {
        if (principal == null)
            return false;

        // Solution-wide access requires the "solutionInstances:all" scope, matched ignoring case.
        for (String scope : principal.getScopes()) {
            if (scope.equalsIgnoreCase(SOLUTION_INSTANCES_ALL_SCOPE)) {
                return true;
            }
        }
        return false;

    }
}
