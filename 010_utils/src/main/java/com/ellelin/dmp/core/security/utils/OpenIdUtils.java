/*
 * Wraps calls to an OpenID Connect provider and derives a user's app restrictions from its claims.
 * The constructors store the provider base URL and client credentials in static fields, so every
 * instance uses the values most recently passed to any constructor. getToken, validateToken,
 * getUserInfo and getLogout build endpoint URLs from that base and send requests through an
 * HttpUtils instance. On blank input or a failed call they return an empty string or null instead
 * of throwing. The static helpers work on claims and user-info JSON: getEffectiveRestrictions
 * picks the user's effective group, takes that group's entry from the restrictions JSON, then
 * fills missing keys from the app capability defaults.
 */
package com.ellelin.dmp.core.security.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/* Holds logic/general methods related to OpenId Security */
public class OpenIdUtils {
	
	private static final Logger logger = LoggerFactory.getLogger(OpenIdUtils.class);
	/**
	 * Each instance has its own HTTP helper, but the credentials it sends come from the shared
	 * static fields.
	 */
	private HttpUtils httpUtils = new HttpUtils();
	/**
	 * Shared by all instances; the no-arg constructor reads the three OPENID_* init params from it
	 * before delegating.
	 */
	protected static ConfigurationUtil configurationUtil = ConfigurationUtil.getInstance();
	/**
	 * Static and overwritten on every construction, so the last instance built decides the
	 * credentials used by all instances.
	 */
	private static String CLIENT_ID;
	private static String CLIENT_SEC;
	private static String OPENID_URL;
	private static final String TOKEN_URI = "/token";
	private static final String INTROSPECT_URI = "/introspect";
	/**
	 * Recomputed on each construction from OPENID_URL, e.g. a base ending in /oauth2 gives one
	 * ending in /oauth2/introspect.
	 */
	private static String INTROSPECT_URL;
	private static final String USERINFO_URI = "/userinfo";
	/**
	 * Filled lazily by getOpenAmClientId; while the init param yields null, the lookup is repeated
	 * on every call.
	 */
	private static String OPENAM_CLIENT_ID;  // this value is read from the CLIENT_ID init param

	/**
	 * Only these two grant types pass getToken's check, and the choice also decides which fields
	 * go into the request body.
	 */
	private static final String AUTHORIZATION_CODE = "authorization_code";
	private static final String REFRESH_TOKEN = "refresh_token";
	/*
	 *  Attribute names looked up in the user claims / user info JSON.
	 */
	private static final String ASSERTION_USERS_GROUPS_ATTR = "groups";
	private static final String TRIAL_USER_ATTRIBUTE_NAME = "trialUser";
	private static final String RESTRICTIONS_ATTRIBUTE_NAME = "restrictions";
	private static final String APP_GROUP_LIST_ATTRIBUTE_NAME = "appGroupList";
	private static final String APP_TRIAL_GROUP_LIST_ATTRIBUTE_NAME = "appTrialGroupList";
	private static final String ENABLE_BIRST_ATTRIBUTE_NAME = "enableBirst";
	private static final String APP_CAPABILITY_DEFAULTS_ATTRIBUTE_NAME = "appCapabilityDefaults";
	/**
	 * getNormalizedKey leaves keys with this prefix uncased; the test is case-sensitive, so
	 * Catalog... is still lowercased.
	 */
	private static final String SKIP_NORMALIZE_STRING = "catalog";

	/**
	 * getOidcRedirectURLCookieKey prepends this to a request id, e.g. id abc gives the cookie key
	 * r_abc.
	 */
	private static final String OIDC_REDIRECT_URL_COOKIE_PREFIX = "r_";
	public static final String OIDC_ACCESS_TOKEN_COOKIE_NAME = "act";
	public static final String OIDC_REFRESH_TOKEN_COOKIE_NAME = "rft";
	private static final String LOGOUT_URI = "/logout";

	/**
	 * Blank settings are only logged, so the object is still built and later calls stop at their
	 * own blank checks.
	 */
	public OpenIdUtils () {
		this(configurationUtil.getInitParam("OPENID_OAUTH_URL"), configurationUtil.getInitParam("OPENID_CLIENT_ID"), configurationUtil.getInitParam("OPENID_CLIENT_SECRET"));
	}

	public OpenIdUtils (String openIdURL, String openIdClientId, String openIdClientSecret) {
		// Re-fetches the shared configuration if the static initializer left it null.
		if (configurationUtil == null) {
			configurationUtil = ConfigurationUtil.getInstance();
		}
		CLIENT_ID = openIdClientId;
		CLIENT_SEC = openIdClientSecret;
		OPENID_URL = openIdURL;
		INTROSPECT_URL = OPENID_URL + INTROSPECT_URI;
		// Logs rather than throws; getToken and validateToken repeat this check before each
		// request.
		if (StringUtils.isAnyBlank(OPENID_URL, CLIENT_ID, CLIENT_SEC)) {
			logger.error("Instantiation error: one or more of required values OPENID_OAUTH_URL=" + OPENID_URL + 
					", OPENID_CLIENT_ID=" + CLIENT_ID + " or OPENID_CLIENT_SECRET is null");
		}
	}
	
	/**
	 * Encodes a value for a form-urlencoded body as UTF-8; String.valueOf turns null into the text
	 * null, so a null scope is sent as scope=null.
	 */
	private static String formEncode(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always available in the JVM, so this only converts the checked exception
			// into an unchecked one for callers.
			throw new IllegalStateException(e);
		}
	}

	public String getTokenFromRefreshToken (String refreshToken, String redirectUri, String scopes) {
		// Refresh grant; the scopes are sent exactly as given.
		return getToken(refreshToken, redirectUri, REFRESH_TOKEN, scopes);
	}

	public String getTokenFromCode (String authCode, String redirectUri) {
		// Code grant; the empty scope is never sent because getToken adds scope only for refresh
		// grants.
		return getToken(authCode, redirectUri, AUTHORIZATION_CODE, "");		
	}

	/**
	 * Obtains a token from the OpenId token endpoint using an authorization code or a refresh token.
	 * 
	 * @param authCodeOrRefreshToken
	 * @param redirectUri
	 * @param grant_type
	 * @param scopes
	 * @return the token endpoint response, or an empty string on error
	 */
	public String getToken (String authCodeOrRefreshToken, String redirectUri, String grant_type, String scopes) {

		// Stays empty when a check fails or the request throws, so callers must test for an empty
		// result.
		String tokenString = "";

		// The checks run in order and only the first failure is reported; none of them sends a
		// request.
		if (StringUtils.isBlank(authCodeOrRefreshToken)) {
			System.err.println("ERROR:getToken(): parameter authCode is empty");
		} else if (StringUtils.isBlank(redirectUri)) {
			System.err.println("ERROR:getToken(): parameter redirectUri is empty");
		} else if (!StringUtils.equals(grant_type, AUTHORIZATION_CODE) && !StringUtils.equals(grant_type, REFRESH_TOKEN)) {
			System.err.println("ERROR:getToken(): Invalid grant_type = " + grant_type + "; valid values for grant_type = " + AUTHORIZATION_CODE + " or " + REFRESH_TOKEN);
		} else {

			String url = OPENID_URL + TOKEN_URI;
			if (logger.isDebugEnabled()) {
				logger.debug("OpenIdUtils.getToken(): authCodeOrRefreshToken received");
				logger.debug("OpenIdUtils.getToken(): redirectUri = {}", redirectUri);
				logger.debug("OpenIdUtils.getToken(): grant_type = {}", grant_type);
				logger.debug("OpenIdUtils.getToken(): scopes = {}", scopes);
				logger.debug("OpenIdUtils.getToken(): url = {}", url);
			}
			// Example: grant authorization_code, redirect a/cb and code x1 give
			// grant_type=authorization_code&redirect_uri=a%2Fcb&code=x1.
			String body = "grant_type=" + formEncode(grant_type) + "&redirect_uri=" + formEncode(redirectUri);
			if (StringUtils.equals(grant_type, AUTHORIZATION_CODE)) {
				body += "&code=" + formEncode(authCodeOrRefreshToken);
			} else {
				body += "&refresh_token=" + formEncode(authCodeOrRefreshToken) + "&scope=" + formEncode(scopes);
			}

      		try {
      			// Checked inside the try so bad configuration goes through the same catch as
      			// transport errors.
      			if (StringUtils.isAnyBlank(OPENID_URL, CLIENT_ID, CLIENT_SEC)) {
					String errMsg = "ERROR:getToken(): One or more of required values OPENID_URL=" + OPENID_URL + 
       						", OPENID_CLIENT_ID=" + CLIENT_ID + ", or OPENID_CLIENT_SECRET is null";
       				System.err.println(errMsg);
      				throw new Exception(errMsg);
      			}
				// Client credentials travel in HTTP Basic auth, not in the body; the raw response
				// text is returned unparsed.
				tokenString = httpUtils.httpPostAsStringWithBasicAuth(url, CLIENT_ID, CLIENT_SEC, body);
			} catch (Exception e) {
				System.err.println("ERROR:getToken(): Error obtaining token from code; " + e.getMessage());
				if (logger.isDebugEnabled()) {
					logger.debug("getToken(): Exception: ", e);
				}
			}
		}
		if (logger.isDebugEnabled()) {
			logger.debug("getToken(): returning tokenString of length {}", StringUtils.length(tokenString));
		}
		return tokenString;

	}

	/**
	 * Introspect of an OpenId token
	 * 
	 * @param token
	 * @return the introspection response, or null on error
	 */
	public JSONObject validateToken (String token) {

		// Null is returned for a blank token, bad configuration, a failed request or a response
		// that is not a JSON object.
		JSONObject tokenInfo = null;

		if (StringUtils.isBlank(token)) {
			System.err.println("ERROR:validateToken(): token parameter must not be empty/null");
		} else {
			String body = "token=" + token + "&token_type_hint=access_token";
      		try {
      			if (StringUtils.isAnyBlank(OPENID_URL, CLIENT_ID, CLIENT_SEC)) {
					String errMsg = "ERROR:validateToken(): One or more of required values OPENID_URL=" + OPENID_URL + 
       						", OPENID_CLIENT_ID=" + CLIENT_ID + ", or OPENID_CLIENT_SECRET is null";
       				System.err.println(errMsg);
      				throw new Exception(errMsg);
      			}
				// Introspection also authenticates with Basic auth; the parsed response is
				// returned as is, so callers interpret its fields themselves.
				String introspect = httpUtils.httpPostAsStringWithBasicAuth(INTROSPECT_URL, CLIENT_ID, CLIENT_SEC, body);  
				tokenInfo = new JSONObject(introspect);				
				if (logger.isDebugEnabled()) {
					logger.debug("validateToken() for client_id = {}, tokenInfo = {}", CLIENT_ID, tokenInfo);
				}
			} catch (Exception e) {
				System.err.println("ERROR:validateToken(): Error calling OpenId introspect endpoint: " + e.getMessage());
				if (logger.isDebugEnabled()) {
					logger.debug("validateToken(): Exception = {}", e);
				}
			}
		}
		return tokenInfo;
	}
	
	
	
	/* Openam/OpenId clientId of client app (same as CLIENT_ID) */
	public String getOpenAmClientId() {
		// The first call reads the CLIENT_ID init param, a separate setting from OPENID_CLIENT_ID
		// used by the constructor.
		if (OPENAM_CLIENT_ID == null) {
			OPENAM_CLIENT_ID = configurationUtil.getInitParam("CLIENT_ID");
			if (logger.isInfoEnabled()) {
				logger.info("Variable OPENAM_CLIENT_ID has been set to {} (from env variable CLIENT_ID)", OPENAM_CLIENT_ID);
			}
		}
		return OPENAM_CLIENT_ID;
	}
	
	/**
	 * Lowercases the key unless it starts with catalog, e.g. UserName gives username while
	 * catalogId keeps its case; keys starting with catalog come back trimmed.
	 */
	public static String getNormalizedKey (String key) {
		String normalizedReturnString = key.trim();
		if (key != null) {
			// keys starting with 'catalog' are left untouched
			if (!key.startsWith(SKIP_NORMALIZE_STRING)) {
				normalizedReturnString = key.toLowerCase();
			} 

		}
		return normalizedReturnString;

	}
	/**
	 * Builds a new object with each top-level key normalized; nested objects keep their own keys.
	 * If two keys normalize alike, e.g. Role and role, the one visited later in getNames order
	 * wins.
	 */
	public static JSONObject normalizeJSONKeys (JSONObject job) {
		JSONObject newJob = null;
		String[] allKeys = JSONObject.getNames(job);
		String newKey = null;
		// getNames gives null for an empty object, so newJob stays null and the input object
		// itself is returned.
		if (allKeys != null && allKeys.length > 0) {
			try {
				newJob = new JSONObject();
				for (String key: allKeys) {
					newKey = getNormalizedKey(key);
					newJob.put(newKey, job.get(key));
				}
			} catch (JSONException je) {
				// A put that throws leaves newJob partly filled, and those copied keys are what
				// gets returned.
				logger.error("could not convert JSONObject keys to lowercase; " + je.getMessage());
			}	
		}
		if (newJob == null) {
			newJob = job;
		}
		return newJob;
	}

	/**
	 * Determines the first group of the app group list that the user belongs to.
	 * 
	 * @param userJSON
	 * @return the effective group name, or null if none applies
	 */
	public static String getEffectiveGroupOfUser(JSONObject userJSON) {
		
		String uid = null;

		// The uid only appears in log messages; username is preferred over sub.
		if (userJSON.has("username")) {
			uid = userJSON.getString("username");
		} else if (userJSON.has("sub")) {
			uid = userJSON.getString("sub");
		} else {
			// no username effectively
			uid = "unknownUser";
		}
		
		String effectiveGroupName = null;

		ArrayList<String> groupsUserBelongsToList = new ArrayList<String>();
		Object groupsObj = userJSON.opt(ASSERTION_USERS_GROUPS_ATTR);
		// groups may hold a JSONArray or an ArrayList placed directly into the JSON; any other
		// type leaves the list empty.
		if (groupsObj instanceof JSONArray) {
			JSONArray groupsJA =  (JSONArray)userJSON.get(ASSERTION_USERS_GROUPS_ATTR);
			if (groupsJA != null) {
				int len = groupsJA.length();
				for (int i=0;i<len;i++){ 
					groupsUserBelongsToList.add(groupsJA.get(i).toString());
				}
			}
		} else if (groupsObj instanceof ArrayList) {
			ArrayList<String> groupsAL = (ArrayList<String>)userJSON.get(ASSERTION_USERS_GROUPS_ATTR);
			if (groupsAL != null) { 
				int len = groupsAL.size();
				for (int i=0;i<len;i++){ 
					groupsUserBelongsToList.add(groupsAL.get(i).toString());
				}
			}
		}

		if (groupsUserBelongsToList.size() > 0) {
			if (logger.isDebugEnabled()) {		
				logger.debug("User " + uid + " belongs to groups: " + groupsUserBelongsToList);
			}
		
			String appGroupList = userJSON.optString(APP_GROUP_LIST_ATTRIBUTE_NAME);
			if (StringUtils.isNotBlank(appGroupList)) {
				// appGroupList is colon-separated and checked in order, stopping at the first
				// listed group the user is in. Example: admin:user:guest with groups [guest, user]
				// gives user.
				String[] appGroupListArray = appGroupList.split(":");
				for (int i = 0; (i < appGroupListArray.length) && (effectiveGroupName == null); i++) {
					if (logger.isDebugEnabled()) {
						logger.debug("App group name to check = " + appGroupListArray[i]);
					}
					// Exact, case-sensitive string match against the user's groups.
					if (groupsUserBelongsToList.contains(appGroupListArray[i])) {
						effectiveGroupName = appGroupListArray[i];
						if (logger.isDebugEnabled()) {
							logger.debug("uid = " + uid + " belonging to group = " + effectiveGroupName + " is allowed");
						}
					}
				}
				if (effectiveGroupName == null) {
					logger.error("user uid = " + uid + " does not belong to any of the following groups: " + appGroupList.toString());
				} else if (logger.isInfoEnabled()) {
					logger.info("User " + uid + " has effective group " + effectiveGroupName);
				}
			} else {
				
				logger.info("User " + uid + " has no " + APP_GROUP_LIST_ATTRIBUTE_NAME + " so No effectiveGroup Calculated.");
			}
		} else {
			logger.error("Attribute " + ASSERTION_USERS_GROUPS_ATTR + " is missing from the userJSON or is empty");
		}
		// Null when groups is missing or empty, appGroupList is blank, or no listed group matches.
		return effectiveGroupName;
	}

	/**
	 * Exact, case-sensitive test of effectiveGroup against a colon-separated list, e.g. trial:demo
	 * with demo gives true. A null or empty group gives false without the list being split.
	 */
	public static boolean isUserATrialUser (String appTrialGroupList, String effectiveGroup) {
		boolean userIsTrial = false;
		if (effectiveGroup != null && effectiveGroup.length() > 0) {
			String[] appTrialGroupListArray = appTrialGroupList.split(":");
			for (int i = 0; (i < appTrialGroupListArray.length) && !userIsTrial; i++) {
				if (effectiveGroup.equals(appTrialGroupListArray[i])) {
					userIsTrial = true;
				} 
			}
		}
		return userIsTrial;
	}

	/**
	 * Combines the user's restrictions JSON text from userInfoJSON, indexed by the effective group
	 * computed from claimsJSON, with the app capability defaults in claimsJSON, which only fill
	 * keys the group entry lacks.
	 */
	public static JSONObject getEffectiveRestrictions (JSONObject userInfoJSON, JSONObject claimsJSON) {
		JSONObject effectiveRestrictions = new JSONObject();
		String effGroupName = getEffectiveGroupOfUser(claimsJSON);
		// Null when the attribute is absent, which skips the group lookup and leaves only the
		// defaults.
		String usersAllRestrictions = userInfoJSON.optString(RESTRICTIONS_ATTRIBUTE_NAME, null);
		
		// appCapabilityDefaults may come as a JSONObject or as a HashMap<String,String>
		JSONObject appCapabilityDefaultsJson = new JSONObject();
		// opt returns null when the attribute is absent, leaving the defaults empty.
		Object acdObj = claimsJSON.opt(APP_CAPABILITY_DEFAULTS_ATTRIBUTE_NAME);
		if (acdObj != null) {
			if (acdObj instanceof JSONObject) {
				appCapabilityDefaultsJson = (JSONObject)acdObj;
			} else if (acdObj instanceof HashMap) {
				HashMap<String,String> acdHMap = (HashMap)acdObj;
				Iterator<Map.Entry<String, String>> acdHMapIter = acdHMap.entrySet().iterator();
				Map.Entry kvPair;
				while (acdHMapIter.hasNext()) {
					kvPair = acdHMapIter.next();
					// Every value is stored as its string form, whatever its original type.
					appCapabilityDefaultsJson.put((String)kvPair.getKey(), kvPair.getValue().toString());
					// Removing through the iterator empties the caller's map while it is copied,
					// so a later call with the same claims finds no HashMap defaults.
					acdHMapIter.remove();
				}
			} else {
				logger.warn("OpenIdUtils.getEffectiveRestrictions(): WARNING: unable to create appCapabilityDefaultsJSON from claims object acdObj=" + acdObj);
			}
		} 

		if (usersAllRestrictions != null && effGroupName != null) {
			// Replaces the empty starting object with the group's entry, which is itself empty
			// when the group has none.
			effectiveRestrictions = getAppRestrictionsFromAllRestrictions (usersAllRestrictions, effGroupName);
		}
		
		try {
			// for any key,value pairs in the appCapabilityDefaults that don't exist in the app specific restrictions, add them 
			if (appCapabilityDefaultsJson != null && appCapabilityDefaultsJson.length() > 0) {
				// Only default keys are lowercased; group-entry keys keep their case. So an entry
				// key MaxRows does not block the default maxrows, and both end up in the result.
				appCapabilityDefaultsJson = normalizeJSONKeys(appCapabilityDefaultsJson);
				
				if (logger.isDebugEnabled()) {
					logger.debug("OpenIdUtils.getEffectiveRestrictions(): Updating restrictions with defaults from " + APP_CAPABILITY_DEFAULTS_ATTRIBUTE_NAME + ", where applicable");
				}
				Iterator<String> acdKeys = appCapabilityDefaultsJson.keys();
				while (acdKeys.hasNext()) {
					String acdKey = acdKeys.next();
					if (effectiveRestrictions != null && !effectiveRestrictions.has(acdKey.toLowerCase())) {
						// getString throws for a non-string value; the catch below then stops the
						// loop, keeping the defaults already added.
						String acdValue = appCapabilityDefaultsJson.getString(acdKey);
						effectiveRestrictions.put(acdKey, acdValue);
						if (logger.isTraceEnabled()) {
							logger.trace("adding key=" + acdKey + ", value=" + acdValue + " to effective restrictions JSON");
						}
					} else {
						if (logger.isTraceEnabled()) {
							logger.trace("OpenIdUtils.getEffectiveRestrictions(): effective restrictions JSON already has a value for key=" + acdKey);
						}
					}
				}
			} else {
				logger.warn("No default capabilities (" + APP_CAPABILITY_DEFAULTS_ATTRIBUTE_NAME + ") found for effective group=" + effGroupName);
			}
		} catch(JSONException jsExp) {
			logger.error("Error occurred while adding " + APP_CAPABILITY_DEFAULTS_ATTRIBUTE_NAME + " to restrictions; " + jsExp);
		}
		
		if (logger.isDebugEnabled()) {
			logger.debug("Final session/effective restrictions (user's app restrictions + app defaults)=" + effectiveRestrictions);
		}
		return effectiveRestrictions;
	}


	/**
	 * Parses JSON mapping group names to restriction objects and returns the one for effGroupName,
	 * e.g. {"admin":{"export":"yes"}} with admin gives {"export":"yes"}. A missing or null group
	 * entry, or text that fails both parses, gives an empty object.
	 */
	public static JSONObject getAppRestrictionsFromAllRestrictions (String allRestrictions, String effGroupName) {
		JSONObject allRestrictionsJson = null;
		JSONObject appRestrictions = new JSONObject();
		if (StringUtils.isNotBlank(allRestrictions) && allRestrictions.length() > 0) { // an empty JSONObject is "{}"
			try {
				allRestrictionsJson = new JSONObject(allRestrictions);
				if (allRestrictionsJson.isNull(effGroupName) == false) {
					appRestrictions = allRestrictionsJson.getJSONObject(effGroupName);
				}
			} catch(JSONException je1) {
				logger.debug("Unable to extract app restrictions JSON object from allRestriction based on effGroupName=" + effGroupName + "; will remove backslashes and retry");
				// The retry handles text with escaped quotes such as {\"admin\":...} by removing
				// every backslash, including any inside values.
				allRestrictions = allRestrictions.replace("\\", "");
				try {
					allRestrictionsJson = new JSONObject(allRestrictions);
					if (allRestrictionsJson.isNull(effGroupName) == false) {
						appRestrictions = allRestrictionsJson.getJSONObject(effGroupName);
					}
				} catch (JSONException je2) {
					logger.error("JSONException extracting restrictions for effGroupName = " + effGroupName + " from allRestrictions; allRestrictions likely malformed; " + je2);
					logger.debug("allRestrictions = " + allRestrictions);
				}
			}
		} else {
			logger.error("Cannot extract appRestrictions from null allRestrictions, will default to " + APP_CAPABILITY_DEFAULTS_ATTRIBUTE_NAME);
		}
		return appRestrictions;
	}
	
	/**
	 * Retrieve user info for token
	 * @param accessToken
	 * @return the user info, or null on error
	 */
	
	public JSONObject getUserInfo (String accessToken) {
		// Null when the token is blank, the request fails, or the response is blank or not a JSON
		// object.
		JSONObject  userInfo = null;
		
		if (StringUtils.isBlank(accessToken)) {
			System.err.println("ERROR:getToken(): parameter authCode is empty");
		} else {
			String url = OPENID_URL + USERINFO_URI;
			if (logger.isDebugEnabled()) {
				logger.debug("OpenIdUtils.getUserInfo(): access token received");
			}

      		try {
      			// Only the base URL and token are checked, because this request sends the access
      			// token and no client credentials.
      			if (StringUtils.isAnyBlank(OPENID_URL, accessToken)) {
					String errMsg = "ERROR:getToken(): One or more of required values OPENID_URL=" + OPENID_URL + 
       						", OPENID_CLIENT_ID=" + CLIENT_ID + ", or OPENID_CLIENT_SECRET is null";
       				System.err.println(errMsg);
      				throw new Exception(errMsg);
      			}
      			
      			// The access token is passed to httpGet; any non-blank response is parsed as a
      			// JSON object.
      			String response = httpUtils.httpGet(url, accessToken);
      			if (!StringUtils.isBlank(response)) {
      				userInfo = new JSONObject(response);
      			}
       		} catch (Exception e) {
				System.err.println("ERROR:getToken(): Error obtaining token from code; " + e.getMessage());
				if (logger.isDebugEnabled()) {
					logger.debug("getToken(): Exception: ", e);
				}
			}
		}
		if (logger.isDebugEnabled()) {
			logger.debug("getToken(): returning tokenString = {}", userInfo);
		}
		return userInfo;
	}	
	
	public static String getOidcRedirectURLCookieKey (String oidcReqId) {
		 // A blank id gives null, so callers never build a bare r_ key.
		 if (StringUtils.isBlank(oidcReqId)) {
			return null;
		 }
		return OIDC_REDIRECT_URL_COOKIE_PREFIX + oidcReqId;
	}
	
	/**
	 * Returns whatever httpGetLogout produces, or null for a blank token or a failed request.
	 */
	public Map<String,String> getLogout (String accessToken, String url) {
		Map<String,String> response = null;
		
		if (StringUtils.isBlank(accessToken)) {
			System.err.println("ERROR:getLogout(): parameter authCode is empty");
		} else {
			if (StringUtils.isBlank(url)) {
				// A blank url falls back to OPENID_URL plus /logout; a given url is used as is.
				url = OPENID_URL + LOGOUT_URI;
			}
			if (logger.isDebugEnabled()) {
				logger.debug("OpenIdUtils.getLogout(): access token received");
			}

      		try {
      			if (StringUtils.isAnyBlank(OPENID_URL, accessToken)) {
					String errMsg = "ERROR:getLogout(): One or more of required values OPENID_URL=" + OPENID_URL;
       				System.err.println(errMsg);
      				throw new Exception(errMsg);
      			}
      			response = httpUtils.httpGetLogout(url, accessToken);
      			
       		} catch (Exception e) {
				System.err.println("ERROR:getLogout(): Error during logout; " + e.getMessage());
				if (logger.isDebugEnabled()) {
					logger.debug("getLogout(): Exception: ", e);
				}
			}
		}
		if (logger.isDebugEnabled()) {
			logger.debug("getLogout(): returning response = {}", response);
		}
		return response;
	}	
	
}
