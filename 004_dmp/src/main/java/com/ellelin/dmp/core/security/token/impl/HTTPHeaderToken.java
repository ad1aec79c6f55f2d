/*
 * Wraps an access token that arrives in an HTTP header, with no refresh token and no store to
 * write back to. The constructor checks the token, reads the header name and solution id from the
 * config map, builds the ordered validator list and caches the hash code. Saving, destroying and
 * refreshing do nothing; the refresh path only logs a warning and reports false. Equality depends
 * on the access token and the SOLUTION_ID attribute, checked after the cached hash code.
 */
package com.ellelin.dmp.core.security.token.impl;

import com.ellelin.dmp.core.security.token.DMPToken;
import com.ellelin.dmp.core.security.token.TokenValidator;
import com.ellelin.dmp.core.security.token.io.TokenException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class will create HTTP Header token
 *
 */
public class HTTPHeaderToken extends IAMToken{
    private static final long serialVersionUID = 1L;
	private static final Logger logger = LoggerFactory.getLogger(HTTPHeaderToken.class);
	
	/**
	 * Starts false, so callers see the token as not destroyable until setDestroyable changes it.
	 */
	private boolean isDestroyable = false;
	/**
	 * Used when the config map has no non-empty HTTP_HEADER_NAME entry.
	 */
	private String oAuth2HeaderName = "Authorization";
	private String handlerName = null;
	private Map<String, Object> dmpTokenStoreDetails = null;
	private Map<String, String> tokenAttributeMap = new HashMap<>();
	private TokenValidator handlerConfigTokenValidator = null;
	/**
	 * Holds validators in the order the constructor adds them: scope validators first, then the
	 * handler validator, then the default validator.
	 */
	List<TokenValidator> lstTokenValidator = new ArrayList<TokenValidator>();
	/**
	 * Set only by calcHashCode, which runs once at the end of the constructor.
	 */
	private int hashCode = 0;	
	
	/**
	 * @param handlerName
	 * @param accessToken
	 * @param tokenConfigMap
	 * @throws TokenException
	 */
	public HTTPHeaderToken(String handlerName, String accessToken, Map<String, Object> tokenConfigMap) throws TokenException {
		super(accessToken);
		// A null, empty or whitespace-only token is rejected here, after the superclass has
		// already received it, so the object is never usable with a blank token.
		if(StringUtils.isBlank(accessToken)) {
			throw new TokenException("value of accessToken cannot be null");
		} else {
			this.accessToken = accessToken;
		}
		this.handlerName = handlerName;
		this.storeType=DMPToken.TokenStoreType.HTTPHEADER;
		dmpTokenStoreDetails = tokenConfigMap;

		// tokenConfigMap must not be null, or this lookup throws NullPointerException.
		String headerName = (String) tokenConfigMap.get("HTTP_HEADER_NAME");
		if(StringUtils.isNotEmpty(headerName)) {
			oAuth2HeaderName = headerName;
		}
		// An empty or missing solution id adds no attribute, which also leaves the hash based on
		// the access token alone.
		String solutionId = (String) tokenConfigMap.get("SOLUTION_ID");
		if (StringUtils.isEmpty(solutionId) == false) {
			tokenAttributeMap.put("SOLUTION_ID", solutionId);
		}

		// Scope validators are added only when the list returned is non-empty.
		List<TokenValidator> lstScopeTokenValidator = getScopeConfigValidators();
		if(!lstScopeTokenValidator.isEmpty()) {
			lstTokenValidator.addAll(lstScopeTokenValidator);
			if( logger.isInfoEnabled() ) {
				logger.info("Token validators list, after adding scope config token validators::{}", lstTokenValidator);
			}
		}
		
		// getOrDefault with null as the default behaves like get; a missing entry simply skips
		// this step.
		this.handlerConfigTokenValidator = (TokenValidator) tokenConfigMap.getOrDefault("HANDLER_TOKEN_VALIDATOR", null);
		if(this.handlerConfigTokenValidator != null) {
			lstTokenValidator.add(handlerConfigTokenValidator);
			if( logger.isDebugEnabled() ) {
				logger.debug("Token validators list, after adding handler config token validators::{}", lstTokenValidator);
			}
		}
		
		// The default validator goes last, so scope and handler validators come before it in the
		// list.
		TokenValidator defTokenValidator = getDefaultTokenValidator();
		if(defTokenValidator != null) {
			lstTokenValidator.add(defTokenValidator);
			if( logger.isDebugEnabled() ) {
				logger.debug("Token validators list, after adding default token validators::{}", lstTokenValidator);
			}
		}

		// Must run after SOLUTION_ID is stored, since the hash depends on it.
		calcHashCode();
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ellelin.dmp.core.security.token.DMPToken#setTokenAttribute(java.lang.String, java.lang.String)
	 */
	@Override
	public void setTokenAttribute(String attrName, String attrValue)
	{
		// Blank names or values are ignored silently rather than stored or raising an error.
		if (StringUtils.isNotBlank(attrName) && StringUtils.isNotBlank(attrValue))
		{
			this.tokenAttributeMap.put(attrName, attrValue);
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
		
		// A blank name returns null without touching the map.
		if (StringUtils.isNotBlank(attrName))
		{
			returnVal = tokenAttributeMap.get(attrName);
		}
		
		return returnVal;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ellelin.dmp.core.security.token.DMPToken#getAccessToken()
	 */
	@Override
	public String getAccessToken() {
        return this.accessToken;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ellelin.dmp.core.security.token.DMPToken#getRefreshToken()
	 */
	@Override
	public String getRefreshToken() {
		// Header tokens carry no refresh token and no cookie or store names, so these getters
		// return null.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ellelin.dmp.core.security.token.DMPToken#getAccessTokenStoreName()
	 */
	@Override
	public String getAccessTokenStoreName() {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ellelin.dmp.core.security.token.DMPToken#getRefreshTokenStoreName()
	 */
	@Override
	public String getRefreshTokenStoreName() {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ellelin.dmp.core.security.token.DMPToken#getTokenStoreType()
	 */
	@Override
	public DMPToken.TokenStoreType getTokenStoreType() {
		return this.storeType;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ellelin.dmp.core.security.token.DMPToken#getTokenStoreDetails()
	 */
	@Override
	public Map<String, Object> getTokenStoreDetails()
	{
		return dmpTokenStoreDetails;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ellelin.dmp.core.security.token.DMPToken#getTokenVersion()
	 */
	@Override
	public String getTokenVersion() {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ellelin.dmp.core.security.token.DMPToken#isRefreshable()
	 */
	@Override
	public boolean isRefreshable() {
		// Logs a warning on every call, including each call made through doTokenRefresh.
		logger.warn("Token is not refreshable::");
		return false;
	}

	/**
	 * Does nothing for HTTPHeaderToken
	 * 
	 */
	@Override
	public void destroy(Map<String, Object> tokenStoreInfo) {

	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ellelin.dmp.core.security.token.DMPToken#saveToken(java.util.Map)
	 */
	@Override
	public void saveToken(Map<String, Object> tokenStoreInfo)
	{
		// DO NOTHING
	}

	/*
	 * (non-Javadoc)
	 * @see com.ellelin.dmp.core.security.token.DMPToken#getHandlerName()
	 */
	@Override
	public String getHandlerName() {
		return this.handlerName;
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
		return hashCode;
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
		
		HTTPHeaderToken other = (HTTPHeaderToken) obj;
		// Comparing the cached hash codes first ends the check early; the token and solution id
		// comparisons then settle cases where different values share a hash.
		equal = other.hashCode() == this.hashCode()
				&& StringUtils.equals(other.getAccessToken(), this.getAccessToken())
				&& StringUtils.equals(other.getTokenAttribute("SOLUTION_ID"), this.getTokenAttribute("SOLUTION_ID"));
		
		return equal;
	}

	/**
	 * Method to do token refresh. Returns the value returned by isRefreshable.
	 */
	@Override
	public boolean doTokenRefresh() {
		// Always returns false, because isRefreshable never returns true here.
		return this.isRefreshable();
	}

	@Override
	public boolean isDestroyable() {
		return this.isDestroyable;
	}

	/**
	 * Method to set the destroyable flag to True or False
	 */
	@Override
	public void setDestroyable(boolean isDestroyable) {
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

	@Override
	public List<TokenValidator> getTokenValidators() {
		// Returns the field itself, so changes made by a caller affect this token's validator
		// list.
		return lstTokenValidator;
	}

	/**
	 * With access token "abc" and solution id "s1" the hash is that of "abc:s1"; without a
	 * solution id it is the hash of "abc". A SOLUTION_ID set later through setTokenAttribute does
	 * not change the cached value.
	 */
	private void calcHashCode(){
		String solutionId = tokenAttributeMap.get("SOLUTION_ID");
		if (StringUtils.isEmpty(solutionId) == false) {
			this.hashCode =  (this.accessToken + ":" + solutionId).hashCode();
		} else {
			this.hashCode = this.accessToken.hashCode();
		}
	}
}
