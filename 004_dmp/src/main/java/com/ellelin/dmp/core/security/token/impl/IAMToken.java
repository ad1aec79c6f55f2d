/*
 * Resolves an OAuth access token into a FicoDMPUserPrincipal, using the JCS region "tokenCache"
 * both for token info (keyed by "tokenInfo:" plus the token string) and for principals (keyed by
 * the token object itself). getUserPrincipal tries the principal cache first; on a miss it calls
 * getTokenInfo, which reads the cache and otherwise asks IAM through DMPUtils. It then checks
 * expiry, calls doTokenRefresh when the token is expiring, and hands the JSON to
 * createPrincipalFromJSON. That method fills in the uid or client id, the solution id and the
 * component roles before building the principal. getScopeConfigValidators reuses getTokenInfo, and
 * it shares the joScopeArray field with createPrincipalFromJSON.
 */
package com.ellelin.dmp.core.security.token.impl;

import com.ellelin.dmp.security.log.ForgeFilter;
import com.ellelin.dmp.core.security.token.DMPToken;
import com.ellelin.dmp.core.security.token.FicoDMPUserPrincipal;
import com.ellelin.dmp.core.security.token.TokenValidator;
import com.ellelin.dmp.core.security.utils.ConfigurationUtil;
import com.ellelin.dmp.core.security.utils.DMPUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.jcs.JCS;
import org.apache.jcs.access.exception.CacheException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * IAMToken implements the DMPToken and implements specific features based on TokenAttributes
 * 
 *__________________________________________________________________________________
 *  Method                  			Description
 *  ================================  |  ====================================== 
 *  getTokenInfo() 						  This method gets the TokenInfo from cache or from IAM
 *  createPrincipalFromJSON() 			  This function creates createDMPUserPrincipal, roles from IAM
 *  getUserPrincipal()                    This function is used to Get the User Principal from DMPToken
 *  getScopeConfigValidators()			  This function is used to get Validations from ScopeConfig
 *
 * 
 */
public abstract class IAMToken implements DMPToken {

	/**
	 * getUserPrincipal re-reads this field after doTokenRefresh and fetches token info for
	 * whatever value it then holds.
	 */
	protected String accessToken = null;
	/**
	 * Set by createPrincipalFromJSON, only when the uid attribute is missing and a scope exists,
	 * and by getScopeConfigValidators; it is never cleared, so a later token info without scope
	 * keeps the earlier array.
	 */
	protected JSONArray joScopeArray = null;
	/**
	 * Static, so every instance shares the single configuration loaded by the first constructor
	 * call.
	 */
	protected static ConfigurationUtil contextConfiguration = null;
	protected TokenStoreType storeType = null;

	/**
	 * IAMToken default constructor
	 */
	IAMToken() {
		if (contextConfiguration == null) {
			contextConfiguration = ConfigurationUtil.getInstance();
		}
	}

	/**
	 * IAMToken constructor
	 * 
	 * @param at
	 *            accessToken
	 */
	IAMToken(String at) {
		// Chaining to the default constructor makes sure contextConfiguration is loaded before the
		// token is stored.
		this();
		this.accessToken = at;
	}

	/**
	 * Returns the token info, or null when the cache misses and IAM returns nothing. Cached
	 * entries hold the original expires_in plus a millisecond timestamp, and expires_in is aged on
	 * each read: cached with 3600 and read 600.7 s later gives elapsed 600 (integer division), so
	 * 3000 is returned; read 4000 s later gives 0.
	 */
	protected JSONObject getTokenInfo() {
		JCS cache = null;
		JSONObject joTokenInfo = null;
		// The prefix keeps these string keys apart from the principal entries, which the same
		// region keys by token object.
		String cacheKey = "tokenInfo:" + accessToken;
		try {
			cache = JCS.getInstance("tokenCache");
			if (cache == null) {
				logger.error("Unable to get Cache tokenCache");
			} else {
				@SuppressWarnings("unchecked")
				Map<String, Object> tokenInfoMap = (Map<String, Object>) cache
						.get(cacheKey);// Getting from JCS cache
				// An empty cached map counts as a miss, so IAM is asked again.
				if (tokenInfoMap != null && !tokenInfoMap.isEmpty()) {
					joTokenInfo = new JSONObject(tokenInfoMap);
					if (joTokenInfo.has("expires_in") && joTokenInfo.has("tokenInfoCachedAt")) {
						long elapsed = (System.currentTimeMillis() - joTokenInfo.getLong("tokenInfoCachedAt")) / 1000;
						joTokenInfo.put("expires_in", (int) Math.max(0L, joTokenInfo.getInt("expires_in") - elapsed));
					}
					// The internal timestamp is stripped whether or not expires_in was adjusted,
					// so callers only see IAM's fields.
					joTokenInfo.remove("tokenInfoCachedAt");
				}
			}
		} catch (CacheException e) {
			// When getInstance throws, cache stays null, so the IAM result below is returned but
			// not stored.
			logger.error("JCS cache exception. will get the token from IAM");
			if (logger.isDebugEnabled()) {
				logger.debug("", e);
			}
		}
		if (joTokenInfo == null) {
			if (logger.isDebugEnabled()) {
				logger.debug("TokenInfo is not found in Cache. Getting the TokenInfo from IAM");
			}
			joTokenInfo = DMPUtils.getOAuthTokenInfo(accessToken);// Getting
																	// JSONObject
																	// from IAM
			if (joTokenInfo != null) {
				if (logger.isDebugEnabled()) {
					logger.debug("Got TokenInfo from IAM");
				}
				if (cache != null) {
					try {
						Map<String, Object> tokenInfoMap = joTokenInfo.toMap();
						if (tokenInfoMap != null && !tokenInfoMap.isEmpty()) {
							// The stored expires_in stays unchanged; only this timestamp lets a
							// later read compute the remaining time.
							tokenInfoMap.put("tokenInfoCachedAt", System.currentTimeMillis());
							cache.put(cacheKey, tokenInfoMap);// Adding to JCS
																// cache
						}
					} catch (CacheException e) {
						logger.error("JCS cache exception while adding joTokenInfo to Cache");
						if (logger.isDebugEnabled()) {
							logger.debug("", e);
						}
					}
				}
			}
		}
		return joTokenInfo;
	}

	/**
	 * This method is for user Principal from cache
	 * 
	 * 
	 * @return fdup FicoDMPUserPrincipal
	 *
	 */
	private FicoDMPUserPrincipal getUserPrincipalFromCache() {
		FicoDMPUserPrincipal fdup = null;
		try {
			JCS cache = JCS.getInstance("tokenCache");
			if (cache == null) {
				logger.error("Unable to get Cache tokenCache");
			} else {
				// Getting from JCS cache
				fdup = (FicoDMPUserPrincipal) cache.get(this);
			}
		} catch (CacheException e) {
			logger.error("JCS cache exception. Could not get UserPrincipal from Cache.");
			if (logger.isDebugEnabled()) {
				logger.debug("", e);
			}
		}
		return fdup;
	}

	/**
	 * This method is to create a DMPUserPrincipal from JSonObject
	 * 
	 * @param jo
	 *            JSonObject
	 * @param dmpToken
	 *            DMPToken
	 * @return fdup FicoDMPUserPrincipal
	 *
	 */
	protected FicoDMPUserPrincipal createPrincipalFromJSON(JSONObject jo, DMPToken dmpToken) {
		// Returns null for a null token or JSON, a missing or non-positive expires_in, or a
		// JSONException. Otherwise it adds fields to jo in place (uid, isClientApplication,
		// solutionId, componentRoles, tokenStoreType) before wrapping it.
		FicoDMPUserPrincipal fdup = null;
		boolean isClientToken = false;
		if (dmpToken == null || jo == null) {
			return fdup;
		}

		final String dmpTokenAT = dmpToken.getAccessToken();

		String solutionId = dmpToken.getTokenAttribute("SOLUTION_ID");
		String componentSolutionId = contextConfiguration.getInitParam("DMP_SOLUTION_UUID", "");
		try {
			int expiresIn = 0;
			if (jo.has("expires_in")) {
				expiresIn = jo.getInt("expires_in");
			}
			// A missing expires_in stays 0 and is treated like an expired or invalid token.
			if (expiresIn > 0) {
				String uidAttrName = DMPUtils.getInitParam("USER_PRINCIPAL_ATTRIBUTE", "uid");
				String uid = null;
				if (jo.has(uidAttrName)) {
					uid = jo.getString(uidAttrName);
					logger.debug("Found UID = {}. It means the token was generated for a user.", uid);
				} else {
					logger.debug("uid attribute is not found in the access token. So it is assumed to be called from a client application or component.");

					if (jo.has("scope")) {
						joScopeArray = jo.getJSONArray("scope");
					}
					if (joScopeArray != null) {
						// With no uid attribute, the client id from a "client_id:" scope entry is
						// written back under the uid attribute name, so the principal sees it as
						// the uid.
						uid = DMPUtils.getStringValueFromScopeArray(joScopeArray, "client_id:");
						if (StringUtils.isNotBlank(uid)) {
							jo.put(uidAttrName, uid);
							jo.put("isClientApplication", true);
							isClientToken = true;
						}
					}
					if (logger.isDebugEnabled()) {
						if (uid != null) {
							logger.debug("clientId of the token is " + uid);
						} else {
							logger.debug("No clientId set in the token");
						}
					}
				}
				String componentId = contextConfiguration.getInitParam("DMP_COMPONENT_UUID", "");
				if (uid != null) // got uid from id_token or IAM response
				{
					boolean needUserRole = true;
					if (isClientToken) {
						logger.debug("Got Client/App token");
						// The comparison ignores case, and a blank configured value never matches
						// a non-blank client id.
						if (uid.equalsIgnoreCase(componentSolutionId) || uid.equalsIgnoreCase(componentId)) {
							// token is created by/for this component or a
							// solution with same id
							needUserRole = false;
							logger.debug("Token belongs to a solution with same solution "
									+ "id or it is component's own token. So, No need to go to DMP Manager.");
						} else {
							// Need to check if the token is coming from a
							// component with same solution id
							final String tokenSolutionId = DMPUtils.getStringValueFromScopeArray(joScopeArray, "solutionId",
									":");
							if (StringUtils.isNotBlank(tokenSolutionId)) {
								jo.put("solutionId", tokenSolutionId);
								if (tokenSolutionId.equalsIgnoreCase(componentSolutionId)) {
									needUserRole = false;
									logger.debug("Token belongs to a component with same solution "
											+ "id. So, No need to go to DMP Manager.");
								}
							}
						}
					}
					// A blank DMP_COMPONENT_UUID skips the role lookup for every token, user or
					// client.
					if (needUserRole && StringUtils.isNotBlank(componentId)) {
						logger.debug("Either it is a user token or the component's solution is not set " + "in scope. Need to go to DMP Manager to get Roles.");
						List<String> userRoles = DMPUtils.getUserRolesForComponent(uid, componentId, dmpTokenAT, solutionId);
						if (userRoles != null && userRoles.size() > 0) {
							// JSONObject.append stores a new JSONArray whose single element is the
							// whole role list.
							jo.append("componentRoles", userRoles);
						} else {
							logger.debug("User uid={} has no component roles for componentId={}", uid, componentId);
						}
					}
				}
				jo.put("tokenStoreType", String.valueOf(dmpToken.getTokenStoreType()));
				fdup = new FicoDMPUserPrincipal(jo);
			} else {
				if (logger.isInfoEnabled()) {
					logger.info("Either token is expired (expiresIn = " + expiresIn
							+ ") or accessToken is invalid");
					if (logger.isDebugEnabled()) {
						logger.debug("accessToken = " + ForgeFilter.clean(dmpTokenAT));
					}
				}
			}

		} catch (JSONException ex) {
			logger.error("JSON Exception while converting JSON to User Principal"
					+ ex.getMessage());
			if (logger.isDebugEnabled()) {
				logger.debug("", ex);
			}
		}

		return fdup;
	}

	/**
	 * This function is used to Get the User Principal from DMPToken
	 * 
	 * @return FicoDMPUserPrincipal
	 */
	@Override
	public FicoDMPUserPrincipal getUserPrincipal() {

		FicoDMPUserPrincipal userPrincipal = getUserPrincipalFromCache();
		if (userPrincipal == null) {
			String originalAccessToken = this.accessToken;
			boolean accessTokenIsExpired = true;
			JSONObject joTokenInfo = this.getTokenInfo();
			if (joTokenInfo == null) {
				logger.error("User principal cannot be created::null OAuthTokenInfo");
			} else {
				if (joTokenInfo.has("expires_in")) {
					// expirationDate is now plus expires_in seconds: expires_in 300 gives now +
					// 300000 ms; DMPUtils.isAccessTokenExpiring decides whether that is too close
					// to count as valid.
					long expiresIn = new Long(joTokenInfo.getInt("expires_in"));
					Date currentDate = new Date();
					Date expirationDate = new Date((expiresIn * 1000) + currentDate.getTime());

					if (!DMPUtils.isAccessTokenExpiring(expirationDate, currentDate)) {
						accessTokenIsExpired = false;
						logger.debug("accessToken {} (expires_in={}, expirationDate={}, currentDate={}) is not expired", this.accessToken, expiresIn, expirationDate, currentDate);
					} else {
						logger.debug("accessToken {} is considered expired (expires_in={}, expirationDate={}, currentDate={})", this.accessToken, expiresIn, expirationDate, currentDate);
					}
				} else {
					// A token info without expires_in is handled as expired and goes to the
					// refresh attempt.
					logger.debug("accessToken {} has already expired", this.accessToken);
				}

				if (accessTokenIsExpired) {
					// After a successful refresh, the new token's info comes straight from IAM,
					// bypassing getTokenInfo and its cache. If the refresh fails, the old info is
					// kept, and createPrincipalFromJSON returns null when its expires_in is 0 or
					// missing.
					if (doTokenRefresh() == true) {
						logger.debug("accessToken {} was refreshed to new access token {}", originalAccessToken, this.accessToken);
						joTokenInfo = DMPUtils.getOAuthTokenInfo(this.accessToken);
					}
				}

				userPrincipal = createPrincipalFromJSON(joTokenInfo, this);
				if (userPrincipal == null) {
					logger.error("FAILED User principal creation::null User Principal");
				}
			}
		}
		return userPrincipal;
	}

	/**
	 * This function is used to get Validations from ScopeConfig
	 * 
	 * @return List<TokenValidators>
	 */
	List<TokenValidator> getScopeConfigValidators() {
		// Starts empty, so no scope or no token info yields an empty list.
		List<TokenValidator> lstTokenValidators = new ArrayList<TokenValidator>();

		if (logger.isDebugEnabled()) {
			logger.debug("Checking Scope entries for the token validator configuration");
		}

		JSONObject joTokenInfo = getTokenInfo();
		if (joTokenInfo != null && joTokenInfo.has("scope")) {
			joScopeArray = joTokenInfo.getJSONArray("scope");
		}

		// This may still hold the array left by createPrincipalFromJSON when the current token
		// info has no scope.
		if (joScopeArray != null) {
			lstTokenValidators = DMPUtils.getScopeConfigValidators(joScopeArray);
		}
		if (logger.isDebugEnabled()) {
			if (lstTokenValidators.isEmpty()) {
				logger.debug("Not found token validator configuration from the scopes of access_token {{}}.", accessToken);
			} else {
				logger.debug("Found token validator configuration from the scopes of access_token {{}}, created the validator(s)::{}", accessToken, lstTokenValidators);
			}
		}
		return lstTokenValidators;
	}
}
