package com.ellelin.dmp.core.security.token;

import com.ellelin.dmp.context.web.IamUtilSolutionId;
import com.ellelin.dmp.core.security.utils.ConfigurationUtil;
import com.ellelin.dmp.core.security.utils.DMPUtils;
import com.ellelin.dmp.manager.model.IamComponentUserRole;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Validates the access_token and checks scope or component roles.
 */
public class DMPTokenValidator implements TokenValidator {

	private static final Logger logger = LoggerFactory.getLogger(DMPTokenValidator.class);
	/**
	 * Per-instance flag, while the two static helpers below are shared by every instance and are
	 * created only once.
	 */
	private boolean isInitialized = false;
	private String oauthUrl = "";
	private String dmpRolesURLPrefix = "";

	private static ConfigurationUtil contextConfiguration = null;
	private static IamUtilSolutionId iamUtilSolutionId = null;

	private String componentSolutionId = null;
	private String componentId = null;

	/**
	 * The body runs once per instance, and later calls return without rereading settings. A blank
	 * OPEN_AM_OAUTH_URL throws before the flag is set, so a later call tries again.
	 */
	@Override
	public synchronized void initialize(Map<String, String> tokenValidatorMap) throws TokenValidatorException {
		if (!isInitialized) {
			oauthUrl = DMPUtils.getInitParam("OPEN_AM_OAUTH_URL");
			if (StringUtils.isBlank(oauthUrl)) {
				throw new TokenValidatorException("oauthUrl is null or length 0.  Please set OPEN_AM_OAUTH_URL environment variable");
			}
			logger.debug("Initializing DMPTokenValidator with oauthUrl: {}", oauthUrl);
			
			// DMP_COMPONENTS_USER_ROLE_URL_PREFIX environment variable points to the DMP Mgr base endpoint for 
			// retrieving info (e.g. user roles) of a component. This could be null. 
			// Ex: https://DMP_FQDN/com.ellelin.dmp.manager/rest/dmp/runtime/components
			dmpRolesURLPrefix = DMPUtils.getInitParam("DMP_COMPONENTS_USER_ROLE_URL_PREFIX");
			if (StringUtils.isBlank(dmpRolesURLPrefix)) {
				logger.warn(
						"DMP_COMPONENTS_USER_ROLE_URL_PREFIX environment variable is not set. This env variable points to the DMP Mgr base endpoint to retrieve info (e.g. user roles) of a component. "
								+ "Ex: \"https://DMP_FQDN/com.ellelin.dmp.manager/rest/dmp/runtime/components\"");
			}
			
			// Get the DMP-specific env variables
			if(contextConfiguration == null) {
				contextConfiguration = ConfigurationUtil.getInstance();
			}
							
			if(iamUtilSolutionId == null) {
				iamUtilSolutionId = new IamUtilSolutionId();
			}
			
			// Both default to "". With an empty component id, validateToken skips the
			// component-role path and decides access by scopes alone.
			componentSolutionId = contextConfiguration.getInitParam("DMP_SOLUTION_UUID", "");
			componentId = contextConfiguration.getInitParam("DMP_COMPONENT_UUID", "");
			
			isInitialized = true;
			logger.debug("Initializing DMPTokenValidator with dmpRolesURLPrefix: {}", dmpRolesURLPrefix);
		}
	}

	/**
	 * The returned map always holds "isTokenValid", and anything not explicitly marked valid ends
	 * as "false". The principal is put on the request for every unexpired token, even one that is
	 * then judged invalid.
	 */
	@Override
	public Map<String, String> validateToken(String token, HttpServletRequest request) {
		Map<String, String> tokenData = new HashMap<String, String>();
		int expiresIn = -1;
		String getResponse = "";
		JSONArray scopeArray = null;
		String requestMethod = request.getMethod();
		String url = request.getServerName(); // IP or FQDN of the request
		JSONObject jo = null;
		try {
			if ((jo = DMPUtils.getOAuthTokenInfo(token)) != null) {
				if (jo.has("scope")) {
					scopeArray = jo.getJSONArray("scope");
				}
				if (jo.has("expires_in")) {
					expiresIn = jo.getInt("expires_in");
				}
				if (jo.has("error")) {
					tokenData.put("error", jo.getString("error"));
				}
				if (jo.has("error_description")) {
					tokenData.put("error_description", jo.getString("error_description"));
				}
				// A missing, zero or negative expires_in leaves "isTokenValid" unset, so the
				// default at the end marks the token invalid. Any error fields copied above are
				// still returned.
				if (expiresIn > 0) {
					// verify the user access:
					String uidAttrName = DMPUtils.getInitParam("USER_PRINCIPAL_ATTRIBUTE");
					// A blank or unset USER_PRINCIPAL_ATTRIBUTE falls back to "uid".
					if (uidAttrName == null || uidAttrName.trim().equals("")) {
						uidAttrName = "uid";
					}
					String uid = null;
					if (jo.has(uidAttrName)) {
						uid = jo.getString(uidAttrName);
						logger.debug("Found UID = {}. It means the token was generated for a user.", uid);
					} else {
						// find client/application id:
						if (scopeArray != null) {
							String scope = null;
							// Scanning from the end makes the last client_id entry win. For
							// example, ["read", "client_id:a", "client_id: b"] gives uid "b".
							for (int i = scopeArray.length()-1; i>=0; i--) { // from last to first item
								scope = scopeArray.getString(i);
								if (scope.startsWith("client_id:")) {
									uid = scope.substring("client_id:".length()).trim();
									break;
								}								
							}
						}
						logger.debug("uid attribute is not found in the access token. So it is assumed to be called from a client application or component with uid = '{}'", uid);
					}
					
					// Set only when both uid and componentId are non-blank. Otherwise the scope
					// check below decides.
					boolean validationComplete = false;
					
					//check if the user is trying to access a component
					if(uid != null && uid.trim().length() > 0) {
						logger.debug("Component ID is {} ", componentId);
						if(componentId != null && componentId.trim().length() > 0) { //we are accessing a component
							
							// Set before the role lookup, so it is present whether or not the user
							// is accepted.
							request.setAttribute("COMPONENT_ID", componentId); //add the COMPONENT_ID to the request object so the REST API service can use it (to identify component URLs)
							
							//check if the token belongs to the component itself (client id)
							if(uid.equals(DMPUtils.getInitParam("CLIENT_ID", ""))) { 
								logger.debug("Client is the component itself, setting the component user role to COMPONENT_CLIENT");
								List<String> userRoles = new ArrayList<String>();
								userRoles.add(IamComponentUserRole.COMPONENT_CLIENT.toString());
								// Roles must be added to jo before the principal is built from it
								// below.
								jo.append("componentRoles", userRoles); //client component is already verified, set the COMPONENT_CLIENT role
								tokenData.put("isTokenValid", Boolean.TRUE.toString());
							} else {
								//validate UI user is authorized to access the component (based on component ID)
								
								String solutionId = iamUtilSolutionId.extractSolutionID(request);								
								
								//get the roles the user has for this component. 
								List<String> userRoles = DMPUtils.getUserRolesForComponent(uid, componentId, token, solutionId);
								// A null or empty role list rejects the token, even if its scopes
								// would allow the request.
								if(userRoles != null && userRoles.size() > 0) {									
									jo.append("componentRoles", userRoles); //user has roles to access the component, set the roles as user attributes
									tokenData.put("isTokenValid", Boolean.TRUE.toString());
								} else {
									logger.warn("user {} doesn't have any role to access component {}", uid, componentId); 
									tokenData.put("isTokenValid", Boolean.FALSE.toString());
									tokenData.put("error_description", "User doesn't have any role to access component");
								}
								
							}
							
							validationComplete = true;
							
						}						
					}
					
					if(!validationComplete) {
						// check if the user has required scope to access the URL
						if (DMPUtils.isScopeValid(scopeArray, requestMethod, url)){
							logger.debug("Expiration {}, token, and scope are valid", expiresIn);
							tokenData.put("isTokenValid", Boolean.TRUE.toString());
						} else {
							logger.info("Scope is invalid (expiration and token are valid)");
							tokenData.put("isTokenValid", Boolean.FALSE.toString());
							tokenData.put("error_description", "The scope of the access token is invalid.");
						}
					}
					
					FicoDMPUserPrincipal fdup = new FicoDMPUserPrincipal(jo);
					//Allow the jo with details to be available on the filter chain
					request.setAttribute("USER_PRINCIPAL", fdup);
					
				} else {
					logger.info("Token is expired or invalid");
					logger.debug("One or more of expiration {} and/or token is invalid", expiresIn);
				}
			} else {
				logger.error("{} response was null (should be a JSON object)", "tokeninfo");
				logger.debug("The response from OAuth server was {}", getResponse);
			}
		} catch (Exception e) {
			// Any exception, including a JSON value of the wrong type, leaves the token invalid
			// through the default below. Request attributes already set stay on the request.
			logger.error("An exception occurred in validateToken() " + e.getMessage());
			logger.debug("An exception occurred in validateToken() ", e);
		}
		// by default, the token is deemed invalid.  So, we return that we did not successfully validate the token
		if (tokenData.isEmpty() || !tokenData.containsKey("isTokenValid")) {
			tokenData.put("isTokenValid", Boolean.FALSE.toString());
		}
		return tokenData;
	}
	
	/**
	 * Basically same as validateToken except do not check the scopes
	 * given the token.  Returns an invalid access token if the token
	 * has an error attribute value in the JSON returned back by OAuth 2.0. 
	 * @param token the access token String
	 * @return Map of 'isTokenValid', and other token fields - 
	 *       isTokenValid = String representation of boolean (true or false)
	 *       Possible other fields: expires_in, realm, error, error_description
	 */
    public Map<String, String> validateComponentAccessToken(String token) {
        // Unlike validateToken, this checks neither scopes nor component roles, and no request is
        // touched.
        Map<String, String> tokenData = new HashMap<String, String>();
        int expiresIn = -1;
        String componentRealm = "";
        boolean joHasError = false;
        JSONObject jo = null;
        try {    
            if ((jo = DMPUtils.getOAuthTokenInfo(token)) != null) {
                if (jo.has("expires_in")) {
                    expiresIn = jo.getInt("expires_in");
                }
                if(jo.has("realm")) {
                    componentRealm = jo.getString("realm").trim();
                }
                if (jo.has("error")) {
                    tokenData.put("error", jo.getString("error"));
                    // Either error or error_description alone marks the token invalid, whatever
                    // its expiration.
                    tokenData.put("isTokenValid", Boolean.FALSE.toString());
                    joHasError = true;
                }
                if (jo.has("error_description")) {
                    tokenData.put("error_description", jo.getString("error_description"));
                    tokenData.put("isTokenValid", Boolean.FALSE.toString());
                    joHasError = true;
                }
                // only a token without an error and with a positive expiration is valid
                if (!joHasError && expiresIn > 0) {
                    tokenData.put("isTokenValid", Boolean.TRUE.toString());
                    // expires_in and realm are returned only for a valid token. realm is "" when
                    // the token info has none.
                    tokenData.put("expires_in", Integer.toString(expiresIn));
                    tokenData.put("realm", componentRealm);
                    logger.debug("Token is a valid component AT");
                } else {
                    logger.debug("Token is NOT a valid component AT (i.e. has error key in JSON returned by {}, or invalid expiresIn={}", new Object[] {"tokeninfo", expiresIn});
                }
            } else {
                logger.error("{} response was null (should be a JSON object)", "tokeninfo");
            }                    
        } catch (Exception e) {
            logger.error("Got exception while trying to validate token "
                    + e.getMessage());
            if (logger.isDebugEnabled()) {
                logger.debug("Got exception while trying to validate token", e);
            }
        }
        // when token invalid, jo will be null and thus tokenData could be empty at this point
        if (tokenData.isEmpty() || !tokenData.containsKey("isTokenValid")) {
            tokenData.put("isTokenValid", Boolean.FALSE.toString());
            logger.debug("Token is NOT a valid component AT");
        }
        return tokenData;
    }
    
    /**
     * 
     * @param accessToken the access token to validate
     * @return the Boolean representation if the access token is a valid component AT
     */
    public boolean isValidComponentAT(String accessToken) {
        boolean isValidCAT = false;
        // A blank token is rejected without calling validateComponentAccessToken.
        if (accessToken == null || accessToken.trim().length() <= 0) {
            logger.error("Parameter accessToken is null or empty");
        } else {
            Map<String, String> tokenData = new HashMap<String, String>();
            tokenData = validateComponentAccessToken(accessToken);
            logger.debug("access token has tokenData={}", tokenData);
            if (tokenData.containsKey("isTokenValid")) {
                // there may be other fields as well but this has to be present
                // otherwise the token is an invalid access token
                isValidCAT = Boolean.parseBoolean(tokenData.get("isTokenValid"));
            }
        }

        logger.debug("isValidComponentAT() returning {}", isValidCAT);

        return isValidCAT;
    }
 
	
	/**
	 * 
	 * @param token the access token to validate
	 * @param request the HttpServletRequest used to pass to the #validateToken
	 * @return the Boolean representation if the access token is valid
	 */	
	public boolean isValidToken (String token, HttpServletRequest request) {
        boolean isValidToken = false;
        if ((token == null) || (token.trim().length() <= 0)) {
            logger.error("Parameter token is null or empty");
        } else {
            Map<String, String> tokenData = new HashMap<String, String>();
            tokenData = validateToken(token, request);
            if (tokenData.containsKey("isTokenValid")) {
                // there may be other fields as well but this has to be present
                // otherwise the token is an invalid access token
                isValidToken = Boolean.parseBoolean(tokenData
                        .get("isTokenValid"));
            }
        }

        logger.debug("isValidToken() returning {}", isValidToken);

        return isValidToken;
    }

	/**
	 * Checks run in order: client/app token ids, then any component role, then scopes. The first
	 * check that passes authorizes. A null request only fails the scope step.
	 */
	@Override
	public boolean isRequestAuthorized(FicoDMPUserPrincipal fdup, HttpServletRequest request) {
		boolean isAuthorized = false;
		if(fdup != null) {
			String userid = fdup.getUserId();
			if(logger.isDebugEnabled()) {
				if (request != null) {
					logger.debug("Using component roles to check if user uid=" + userid +
							" is authorized to access to uri=" + request.getRequestURI());
				} else {
					logger.debug("Using component roles to check if user uid=" + userid + " is authorized");
				}
			}

			// Authorized if the token belongs to a solution with same solution id or it is component's own token.
			isAuthorized = runClientTokenValidations(fdup);

			if (!isAuthorized) {
				List<String> componentRoles = fdup.getComponentRoles();
				if(componentRoles != null && componentRoles.size() > 0) {
					
					if(logger.isDebugEnabled()) {
						//print the roles for reference
						logger.debug("User uid=" + userid + " has these component roles: " + componentRoles);
					}
	
					// Any non-empty role list authorizes. The request URI and method are not
					// consulted.
					isAuthorized = true;
					logger.info("Result of component roles check for user uid=" + userid + ": isAuthorized=" + isAuthorized);
	
				} else {
					logger.debug("User uid=" + userid + " has no component roles, so we will next check scopes");
	
					if (request != null) {
						String requestURI = request.getRequestURI();
	
						List<String> scopes = fdup.getScopes();
						if(logger.isDebugEnabled()) {
							logger.debug("Using scopes to check if user uid=" + userid + " is authorized to access to uri=" + requestURI);
							logger.debug("For user uid=" + userid + ", scopes=" + scopes);
						}
	
						if(scopes != null) {
							String requestMethod = request.getMethod();
							String serverName = request.getServerName();
	
							if(logger.isDebugEnabled()) {
								logger.debug("About to validate user uid=" + userid + "'s " + requestMethod + " request to serverName=" + serverName + ", uri=" + requestURI);
							}
	
							try {
								// The scopes are wrapped back into a JSONArray because
								// isScopeValid takes the same form as in validateToken.
								JSONArray scopeArray = new JSONArray(scopes);
								isAuthorized = DMPUtils.isScopeValid(scopeArray, requestMethod, serverName);
	
								if(logger.isDebugEnabled()) {
									logger.debug("Result of scope validation for user uid=" + userid + ": isAuthorized=" + isAuthorized);
								}
	
							} catch (JSONException ex) {
								logger.error("JSONException while authorizing the request; ", ex.getMessage());
								if(logger.isDebugEnabled()) {
									logger.debug("", ex);
								}
							}
						}
	
					} else {
						logger.info("Returning isAuthorized=false because request is null"); 
					}
				}
			}
		} else {
			logger.info("Returning isAuthorized=false because fdup is null");
		}
		
		return isAuthorized;
	}

	/**
	 * Runs the validation for client application tokens: such a token is authorized
	 * when its user id is the component's solution id or component id, or when its
	 * solutionId attribute matches the component's solution id.
	 * @param fdup the user principal
	 * @return true if the client token is authorized, false otherwise
	 */
	private boolean runClientTokenValidations(FicoDMPUserPrincipal fdup){
		boolean isAuthorized = false;
		if(fdup != null) {
			if (fdup.isClientApplication()) {
				String uid = fdup.getUserId();
				logger.debug("Got Client/App token");
				// Blank values never match. uid and tokenSolutionId are checked for blanks first,
				// and equalsIgnoreCase returns false for null ids when initialize has not run.
				// Comparison ignores case.
				if (StringUtils.isNotBlank(uid) && (uid.equalsIgnoreCase(componentSolutionId) || (uid.equalsIgnoreCase(componentId)))) {
					isAuthorized = true;
					logger.debug("Token belongs to a solution with same solution id or it is component's own token. So, it is authorized.");
				} else {
					String tokenSolutionId = fdup.getUserAttributeValue("solutionId");
					if (StringUtils.isNotBlank(tokenSolutionId) && tokenSolutionId.equalsIgnoreCase(componentSolutionId)) {
						isAuthorized = true;
						logger.debug("Token belongs to a component with same solution id. So, it is authorized.");
					}
				}
			}
		}
		return isAuthorized;
	}

}
