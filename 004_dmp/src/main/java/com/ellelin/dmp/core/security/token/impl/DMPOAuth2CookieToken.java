package com.ellelin.dmp.core.security.token.impl;

import com.ellelin.dmp.core.security.token.DMPToken;
import com.ellelin.dmp.core.security.token.TokenValidator;
import com.ellelin.dmp.core.security.token.io.TokenException;
import com.ellelin.dmp.core.security.token.io.TokenIOException;
import com.ellelin.dmp.core.security.token.io.TokenJSON;
import com.ellelin.dmp.core.security.utils.CipherUtil;
import com.ellelin.dmp.core.security.utils.DMPUtils;
import com.ellelin.dmp.core.security.utils.oauth2.IamOAuth2Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class will create IAM Token from the Legacy Cookie and will destroy the cookie during logout
 * 
 */
public class DMPOAuth2CookieToken extends IAMToken
{
	/**
	 * Cookie names are kept in lower case so that destroy() matches request cookies regardless of
	 * case. The set also removes duplicates when the access, refresh and JSON cookie names
	 * coincide.
	 */
	private static final long serialVersionUID = 1L;
	private static final Logger logger = LoggerFactory.getLogger(DMPOAuth2CookieToken.class);

	private String accessTokenStoreName = null;
	
	private String refreshToken = null;
	private String refreshTokenStoreName = null;

	private String refreshTokenEndPoint = null;

	private Map<String, Object> dmpTokenStoreDetails = null;
	private String version = null;
	private boolean isRefreshable = false;
	private boolean isDestroyable = true;
	
	private String handlerName = null;

	private final Collection<String> cookiesToDelete = new HashSet<>(3);
	private final Map<String, String> tokenAttributeMap = new HashMap<>();
	List<TokenValidator> lstTokenValidator = new ArrayList<TokenValidator>();

	private TokenValidator handlerConfigTokenValidator = null;
	
	/**
	 * This is a cached value and must be recomputed with calcHashCode() whenever accessToken
	 * changes. It is derived from accessToken plus SOLUTION_ID as it stood when calcHashCode last
	 * ran; setTokenAttribute does not recompute it.
	 */
	private int hashCode = 0;

	/**
	 * Constructor
	 * @param handlerName
	 * @param accessToken
	 * @param accessTokenStoreName
	 * @param refreshTokenStoreName
	 * @param tokenConfigMap
	 * @throws TokenException
	 */
	public DMPOAuth2CookieToken(String handlerName, String accessToken, String accessTokenStoreName, String refreshTokenStoreName, Map<String, Object> tokenConfigMap) throws TokenException
	{
		super(accessToken);
		this.handlerName = handlerName;
		this.accessToken = accessToken;
		this.accessTokenStoreName = accessTokenStoreName;
		this.refreshTokenStoreName = refreshTokenStoreName;
		this.dmpTokenStoreDetails = tokenConfigMap;
		// tokenConfigMap must be non-null, or a NullPointerException is thrown here.
		this.version = (String) tokenConfigMap.get("DMP_TOKEN_VERSION");
		this.storeType = DMPToken.TokenStoreType.COOKIE;

		addCookieNameToCollection(accessTokenStoreName);
		addCookieNameToCollection(refreshTokenStoreName);
		String oauthCookieName = (String) tokenConfigMap.get("OAUTH_TOKEN_COOKIE_NAME");
		addCookieNameToCollection(oauthCookieName);

		this.refreshToken = (String) tokenConfigMap.get("refresh_token");
		this.refreshTokenEndPoint = (String) tokenConfigMap.get("TOKEN_REFRESH_URL");

		// The token is refreshable only when both a refresh token and an endpoint are configured.
		// Otherwise doTokenRefresh() returns false without any network call.
		if (StringUtils.isNotEmpty(this.refreshToken) && StringUtils.isNotEmpty(this.refreshTokenEndPoint))
		{
			this.isRefreshable = true;

			// The refresh token is appended as a path segment, e.g. "/token/refresh" and "abc"
			// give "/token/refresh/abc". writeJSONToken reads TOKEN_REFRESH_URL from the map
			// again, so the cookie carries the base URL without this suffix.
			this.refreshTokenEndPoint = this.refreshTokenEndPoint + "/" + this.refreshToken;
		}

		String solutionId = (String) tokenConfigMap.get("SOLUTION_ID");
		if (StringUtils.isEmpty(solutionId) == false) {
			tokenAttributeMap.put("SOLUTION_ID", solutionId);
		}

		// Validators are added in a fixed order: scope config first, then the handler config
		// validator, then the default one. getTokenValidators() exposes them in this order.
		List<TokenValidator> lstScopeTokenValidator = getScopeConfigValidators();
		if(!lstScopeTokenValidator.isEmpty()) {
			lstTokenValidator.addAll(lstScopeTokenValidator);
			if( logger.isInfoEnabled() ) {
				logger.info("Token validators list, after adding scope config token validators::{}", lstTokenValidator);
			}
		}

		this.handlerConfigTokenValidator = (TokenValidator) tokenConfigMap.getOrDefault("HANDLER_TOKEN_VALIDATOR", null);
		if(this.handlerConfigTokenValidator != null) {
			lstTokenValidator.add(handlerConfigTokenValidator);
			if( logger.isDebugEnabled() ) {
				logger.debug("Token validators list, after adding handler config token validators::{}", lstTokenValidator);
			}
		}

		TokenValidator defTokenValidator = getDefaultTokenValidator();
		if(defTokenValidator != null) {
			lstTokenValidator.add(defTokenValidator);
			if( logger.isDebugEnabled() ) {
				logger.debug("Token validators list, after adding default token validators::{}", lstTokenValidator);
			}
		}
		
		// This must run after SOLUTION_ID is put into tokenAttributeMap, because the hash includes
		// it. A null access token with no SOLUTION_ID throws a NullPointerException here.
		calcHashCode();
	}

	/**
	 * Adds cookie name to the collection of cookie names to delete
	 * @param cookieName
	 */
	private void addCookieNameToCollection(String cookieName)
	{
		if (StringUtils.isNotBlank(cookieName))
		{
			cookiesToDelete.add(cookieName.toLowerCase());
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.ellelin.dmp.core.security.token.DMPToken#getAccessToken()
	 */
	@Override
	public String getAccessToken()
	{
		return accessToken;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ellelin.dmp.core.security.token.DMPToken#getRefreshToken()
	 */
	@Override
	public String getRefreshToken()
	{
		return this.refreshToken;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ellelin.dmp.core.security.token.DMPToken#getAccessTokenStoreName()
	 */
	@Override
	public String getAccessTokenStoreName()
	{
		return this.accessTokenStoreName;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ellelin.dmp.core.security.token.DMPToken#getRefreshTokenStoreName()
	 */
	@Override
	public String getRefreshTokenStoreName()
	{
		return this.refreshTokenStoreName;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ellelin.dmp.core.security.token.DMPToken#getTokenStoreType()
	 */
	@Override
	public DMPToken.TokenStoreType getTokenStoreType()
	{
		return this.storeType;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ellelin.dmp.core.security.token.DMPToken#getTokenStoreDetails()
	 */
	@Override
	public Map<String, Object> getTokenStoreDetails()
	{
		return this.dmpTokenStoreDetails;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ellelin.dmp.core.security.token.DMPToken#getTokenVersion()
	 */
	@Override
	public String getTokenVersion()
	{
		return this.version;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ellelin.dmp.core.security.token.DMPToken#isRefreshable()
	 */
	@Override
	public boolean isRefreshable()
	{
		return isRefreshable;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ellelin.dmp.core.security.token.DMPToken#doTokenRefresh()
	 */
	@Override
	public boolean doTokenRefresh()
	{
		// Set the Default value to False. If token is successfully refreshed, then set/ reset this to TRUE.
		boolean hasTokenRefreshed = false;

		// Check if token is refreshable. If not return False
		if(isRefreshable() == false)
		{
			logger.warn("Token is not refreshable::");
		}
		else
		{
			// Get client credentials token which will be used for invoking the
			// refresh token API.
			try
			{
				// A client credentials token is fetched on every refresh before the refresh
				// endpoint is called. Any failure in either call, or in JSON parsing, is caught
				// below; the method then returns false and accessToken is left unchanged.
				String refreshAccessTokenJSONStr = DMPUtils.sendRequestWithOAuthToken(this.refreshTokenEndPoint,
						getClientToken());
				JSONObject refreshAccessTokenJSON = new JSONObject(refreshAccessTokenJSONStr);

				// Check if received JSON object contains the "access_token". If
				// so get the value of the new token, otherwise
				// log the error.
				if(refreshAccessTokenJSON.has("access_token"))
				{
					// The hash is recomputed next because equals() and hashCode() both depend on
					// the access token.
					this.accessToken = refreshAccessTokenJSON.getString("access_token");

					if (logger.isDebugEnabled())
					{
						logger.debug("New access_token received from the refresh_token");
					}

					// Refresh the hash code.
					calcHashCode();

					// Set the flag to true since the token is refreshed
					// successfully.
					hasTokenRefreshed = true;
				}
				else
				{
					logger.error(
							"Missing '{}' attribute from the refresh token endpoint, response received::{}",
							"access_token", refreshAccessTokenJSON);
				}
			}
			catch (Exception e)
			{
				logger.error("Error while getting the refresh_token for the access_token::", e.getMessage());
				if (logger.isDebugEnabled())
				{
					logger.debug("", e);
				}
			}
		}

		// Return whether the token is refreshed or not.
		return hasTokenRefreshed;
	}

	/**
	 * Get the oAuth2 Client token
	 * 
	 * @return - OAuth2 Client Token
	 * @throws Exception
	 */
	private String getClientToken() throws Exception
	{
		IamOAuth2Utils iamOAuth2Utils = new IamOAuth2Utils();

		// CLIENT_REALM has no default, while the client id and secret fall back to an empty
		// string.
		String realm = DMPUtils.getInitParam("CLIENT_REALM");
		String clientId = DMPUtils.getInitParam("CLIENT_ID", "");
		String clientSecret = DMPUtils.getInitParam("CLIENT_SECRET", "");
		
		return iamOAuth2Utils.getClientAccessToken(realm, clientId, clientSecret);
	}

	/*
	 * (non-Javadoc)
	 * @see com.ellelin.dmp.core.security.token.DMPToken#destroy(java.util.Map)
	 */
	@Override
	public void destroy(Map<String, Object> tokenStoreInfo)
	{
		// A null map, or a missing "httpServletResponse" or "httpServletRequest" entry, logs an
		// error and deletes nothing.
		if (tokenStoreInfo == null)
		{
			logger.error("Error destroying the Cookie Token. TokenStoreInfo is null");
			return;
		}
		
		logger.debug("Detroying the token");
		HttpServletResponse response = (HttpServletResponse) tokenStoreInfo.get("httpServletResponse");
		if (response == null)
		{
			logger.error("Couldn't get HTTPServletResponse from tokenStoreInfo. The tokenStoreInfo map must have the Response in httpServletResponse key");
			return;
		}
		
		HttpServletRequest request = (HttpServletRequest) tokenStoreInfo.get("httpServletRequest");
		if (request == null)
		{
			logger.error("Couldn't get HTTPServletRequest from tokenStoreInfo. The tokenStoreInfo map must have the Request in httpServletRequest key");
			return;
		}

		// Only cookies that the request actually sent are expired. A configured name that is
		// absent from the request produces no Set-Cookie header.
		Cookie[] cookies = request.getCookies();

		// Delete Cookies
		if (cookies != null) {
			if (logger.isDebugEnabled()) {
				logger.debug("Removing Cookies: " + cookiesToDelete);
			}
			logger.debug("Found cookies to delete");
			String cookie = null;
			for (int i = 0; i < cookies.length; i++) {
				cookie = cookies[i].getName();
				if (StringUtils.isNotBlank(cookie)) {
					if (logger.isDebugEnabled()) {
						logger.debug("Verifying for deletion: cookie name = " + cookie);
					}
					if (cookiesToDelete.contains(cookie.toLowerCase())) {
						if (logger.isDebugEnabled()) {
							logger.debug("Deleting cookie = " + cookie);
						}
						// The value is replaced with a marker, and max age 0 tells the browser to
						// drop the cookie. Path "/" and the configured domain must match the
						// original cookie, or the browser keeps the original.
						cookies[i].setValue("LOGGED_OUT_TOKEN");
						cookies[i].setDomain(DMPUtils.getCookieDomain(false));
						cookies[i].setSecure(cookies[i].getSecure());
						cookies[i].setHttpOnly(cookies[i].isHttpOnly());
						cookies[i].setPath("/");
						cookies[i].setMaxAge(0);
						
						logger.debug("Setting cookie {} to value {}", cookies[i].getName(), cookies[i].toString());
						response.addCookie(cookies[i]);
					}
				}
			}
		} else {
			logger.debug("No cookies found");
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.ellelin.dmp.core.security.token.DMPToken#saveToken(java.util.Map)
	 */
	@Override
	public void saveToken(Map<String, Object> tokenStoreInfo)
	{
		//write the new Json token to JSON cookie
		this.writeJSONToken(tokenStoreInfo);

		// Write the legacy access and refresh token cookies
		this.writeLegacyToken(tokenStoreInfo);
	}
	
	/**
	 * Method to save the NEW JSON cookie using new Version number and URL
	 * @param tokenStoreInfo
	 */
	private void writeJSONToken(Map<String, Object> tokenStoreInfo)
	{
		if (tokenStoreInfo == null)
		{
			logger.error("Error writing Token to JSON cookie. The tokenStoreDetails are NULL. ");
			
			if (logger.isDebugEnabled())
			{
				logger.debug("Error writing access token in JSON cookie");
			}
			
			return;
		}
		
		try
		{
			// When no JSON cookie name is configured, only an error is logged and no JSON cookie
			// is written.
			String jsonCookieName = (String)this.dmpTokenStoreDetails.get("OAUTH_TOKEN_COOKIE_NAME");
			if(jsonCookieName != null)
			{
				String tokenRefreshUrl = (String) this.dmpTokenStoreDetails.get("TOKEN_REFRESH_URL");
				
				if (logger.isDebugEnabled())
				{
					logger.debug("Writing following to " + jsonCookieName + " Cookie:\nversion = " + this.version + "\nurl = " + tokenRefreshUrl);
				}
				
				TokenJSON tokenJson = new TokenJSON(this.version, this.accessToken, this.refreshToken, tokenRefreshUrl);
				
				HttpServletResponse response = (HttpServletResponse) tokenStoreInfo.get("httpServletResponse");
				if (response == null)
				{
					logger.error("Couldn't get HTTPServletResponse from tokenStoreInfo. The tokenStoreInfo map must have the Response in httpServletResponse key");
					throw new TokenException("Could not get HTTPServletResponse from tokenStoreInfo");
				}
				
				// The version, access token, refresh token and base refresh URL are serialized,
				// encrypted and written as one cookie. An encryption result of null is raised and
				// then swallowed by the catch below.
				String cookieValue = tokenJson.toString();
				
				String cookieEncValue = CipherUtil.getInstance().encryptAndEncode(cookieValue);
				if (cookieEncValue == null)
				{
					logger.error("Couldn't encrypt Value of " + jsonCookieName);
					throw new TokenIOException("Couldn't encrypt Value of " + jsonCookieName);
				}
				
				DMPUtils.addAttributeToCookieAndPrintLogging(response, jsonCookieName, cookieEncValue);
			}
			else
			{
				logger.error("Could not write token to JSON cookie as cookie name is not present in details ");
			}
		}
		catch (Exception ex)
		{
			logger.error("Error writing Token to JSON cookie ");
			
			if (logger.isDebugEnabled())
			{
				logger.debug("Error writing access token in JSON cookie", ex);
			}
		}
	}
	
	/**
	 * Method to write OLD cookie using old names and does not write any of the other information
	 * @param tokenStoreInfo
	 */
	private void writeLegacyToken(Map<String, Object> tokenStoreInfo)
	{
		if (tokenStoreInfo == null)
		{
			logger.error("Could not write Legacy cookie. tokenStoreInfo is NULL");
			return;
		}
		
		HttpServletResponse response = (HttpServletResponse) tokenStoreInfo.get("httpServletResponse");
		if (response == null)
		{
			logger.error("Couldn't get HTTPServletResponse from tokenStoreInfo. The tokenStoreInfo map must have the Response in httpServletResponse key");
		}
		else
		{
			// Both writes share one try block, so a failure on the access token cookie also skips
			// the refresh token cookie.
			try
			{
				// Save the access token
				saveTokenToCookie(response, this.accessTokenStoreName, this.accessToken, "Access Token");
				
				// Save the refresh token
				saveTokenToCookie(response, this.refreshTokenStoreName, this.refreshToken, "Refresh Token");
			}
			catch (Exception ex)
			{
				logger.error("Error while saving token in legacy cookie.");
				
				if (logger.isDebugEnabled())
				{
					logger.debug("", ex);
				}
			}
		}
	}
	
	/**
	 * Encrypt the token value first and then save the token in cookie with given name 
	 * @param response
	 * @param cookieName
	 * @param cookieValue
	 * @throws TokenException
	 */
	private void saveTokenToCookie(HttpServletResponse response, String cookieName, String cookieValue, String messageStr) throws TokenException
	{
		// Only null is rejected here; a blank name is passed through to DMPUtils.
		if (cookieName == null)
		{
			logger.error(messageStr + " Cookie Name is NULL.");
			throw new TokenIOException(messageStr + " Cookie Name is NULL. Cannot write Cookie");
		}
		
		if (logger.isDebugEnabled())
		{
			logger.debug("Cookie Name is " + cookieName);
		}
		
		String cookieEncValue = CipherUtil.getInstance().encryptAndEncode(cookieValue);
		if (cookieEncValue == null)
		{
			logger.error("Couldn't encrypt Value of " + messageStr);
			throw new TokenIOException("Couldn't encrypt Value of " + messageStr);
		}
		
		DMPUtils.addAttributeToCookieAndPrintLogging(response, cookieName, cookieEncValue);
	}

	/*
	 * (non-Javadoc)
	 * @see com.ellelin.dmp.core.security.token.DMPToken#getHandlerName()
	 */
	@Override
	public String getHandlerName()
	{
		return handlerName;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ellelin.dmp.core.security.token.DMPToken#setTokenAttribute(java.lang.String, java.lang.String)
	 */
	@Override
	public void setTokenAttribute(String attrName, String attrValue)
	{
		// A blank name or value is ignored, so an attribute can be neither cleared nor set to
		// blank.
		if (StringUtils.isNotBlank(attrName) && StringUtils.isNotBlank(attrValue))
		{
			tokenAttributeMap.put(attrName, attrValue);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.ellelin.dmp.core.security.token.DMPToken#getTokenAttribute(java.lang.String)
	 */
	@Override
	public String getTokenAttribute(String attrName)
	{
		String returnVal = null;
		
		if (StringUtils.isNotBlank(attrName))
		{
			returnVal = tokenAttributeMap.get(attrName);
		}
		
		return returnVal;
	}

	//@formatter:off
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	/*
	 * Generate Hash code for the object
	 */
	//@formatter:on
	@Override
	public int hashCode()
	{
		return this.hashCode;
	}

	//@formatter:off
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	/*
	 * Tokens of the same class are equal when their access tokens and solution ids match
	 */
	//@formatter:on
	@Override
	public boolean equals(Object obj)
	{
		boolean equal = false;
		
		if (this == obj)
		{
			return true;
		}
		
		if (obj == null)
		{
			return false;
		}
		
		if (getClass() != obj.getClass())
		{
			return false;
		}
		
		DMPOAuth2CookieToken other = (DMPOAuth2CookieToken) obj;
		// The cached hash is compared first as a quick reject. Only the access token and
		// SOLUTION_ID decide equality; the refresh token, handler name and other attributes are
		// ignored.
		equal = other.hashCode() == this.hashCode()
				&& StringUtils.equals(other.getAccessToken(), this.getAccessToken())
				&& StringUtils.equals(other.getTokenAttribute("SOLUTION_ID"), this.getTokenAttribute("SOLUTION_ID"));
		
		return equal;
	}
	
	@Override
	public boolean isDestroyable()
	{
		return this.isDestroyable;
	}

	/**
	 * Method to set the destroyable flag to True or False
	 */
	@Override
	public void setDestroyable(boolean isDestroyable)
	{
		this.isDestroyable = isDestroyable;
	}

	/* (non-Javadoc)
	 * @see com.ellelin.dmp.core.security.token.DMPToken#getTokenValidator()
	 */
	@Override
	public TokenValidator getTokenValidator() {
		//Not supported; validators are returned by getTokenValidators().
		return null;
	}

	/* (non-Javadoc)
	 * @see com.ellelin.dmp.core.security.token.DMPToken#setTokenValidator(com.ellelin.dmp.core.security.token.TokenValidator)
	 */
	@Override
	public void setTokenValidator(TokenValidator tokenValidator) {
		//Not supported; the given validator is ignored.
	}

	/**
	 * This returns the internal list itself, so changes by a caller affect this token.
	 */
	@Override
	public List<TokenValidator> getTokenValidators() {
		return lstTokenValidator;
	}

	private void calcHashCode(){
		String solutionId = tokenAttributeMap.get("SOLUTION_ID");
		if (StringUtils.isEmpty(solutionId) == false) {
			this.hashCode =  (this.accessToken + ":" + solutionId).hashCode();
		} else {
			this.hashCode = this.accessToken.hashCode();
		}
	}
}
