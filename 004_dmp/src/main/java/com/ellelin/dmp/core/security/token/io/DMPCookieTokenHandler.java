/*
 * Reads OAuth tokens from encrypted cookies on a servlet request and builds DMPOAuth2CookieToken
 * objects from them. Cookie names and the refresh URL come from init params when the handler is
 * constructed, and initialize may override them with non-blank values. readToken tries the JSON
 * cookie first: it holds the access and refresh tokens, the version and the refresh URL, and the
 * solution id is taken from the request. If that gives no token, readToken falls back to separate
 * legacy access and refresh cookies. Both paths decrypt values through CipherUtil and end in
 * createToken.
 */
package com.ellelin.dmp.core.security.token.io;

import com.ellelin.dmp.context.web.IamUtilSolutionId;
import com.ellelin.dmp.core.security.token.DMPToken;
import com.ellelin.dmp.core.security.token.impl.DMPOAuth2CookieToken;
import com.ellelin.dmp.core.security.utils.CipherUtil;
import com.ellelin.dmp.core.security.utils.DMPUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DMPCookieTokenHandler implements TokenHandler {
	private static final Logger logger = LoggerFactory.getLogger(DMPCookieTokenHandler.class);

	/**
	 * Used as the prefix of log messages and passed to each created token.
	 */
	private String handlerName = "DMPCookieHandler";
	/**
	 * These four defaults are read once per instance at construction; initialize replaces any of
	 * them only with a non-blank map value.
	 */
	private String jsonCookieName = DMPUtils.getInitParam("OAUTH_TOKEN_COOKIE_NAME");
	private String legacyAccessTokenCookieName = DMPUtils.getInitParam("ACCESS_TOKEN_COOKIE_NAME");
	private String legacyRefreshTokenCookieName = DMPUtils.getInitParam("REFRESH_TOKEN_COOKIE_NAME");
	private String refreshTokenURL = DMPUtils.getInitParam("TOKEN_REFRESH_URL");
	/**
	 * Static and shared by all handlers, created by the first initialize call given a non-null
	 * map. If it is still null when a JSON cookie is read, the exception is wrapped, and readToken
	 * falls back to the legacy cookies.
	 */
	private static IamUtilSolutionId iamUtilSolutionId = null;

	/**
	 * Initialize with specified parameters Parameters include TOKEN_IO_HANDLER_ JSON_COOKIE_NAME LEGACY_ACCESS_TOKEN LEGACY_REFRESH_TOKEN REFRESH_URL
	 * 
	 * @param tokenInitMap
	 *            Objects having all the initialization parameters
	 */
	@Override
	public void initialize(Map<String, Object> tokenInitMap) throws TokenException {
		// A null map keeps every default and leaves iamUtilSolutionId uncreated.
		logger.debug("Initializing DMPCookieHandler");
		if (tokenInitMap != null) {
			String handlerName = (String) tokenInitMap.get("TOKEN_IO_HANDLER_");
			if (StringUtils.isNotBlank(handlerName)) {
				this.handlerName = handlerName;
			}

			String jsonCookieName = (String) tokenInitMap.get("JSON_COOKIE_NAME");
			if (StringUtils.isNotBlank(jsonCookieName)) {
				this.jsonCookieName = jsonCookieName;
			}

			String legacyAccessTokenCookieName = (String) tokenInitMap.get("LEGACY_ACCESS_TOKEN");
			if (StringUtils.isNotBlank(legacyAccessTokenCookieName)) {
				this.legacyAccessTokenCookieName = legacyAccessTokenCookieName;
			}

			String legacyRefreshTokenCookieName = (String) tokenInitMap.get("LEGACY_REFRESH_TOKEN");
			if (StringUtils.isNotBlank(legacyRefreshTokenCookieName)) {
				this.legacyRefreshTokenCookieName = legacyRefreshTokenCookieName;
			}
			final String refreshTokenURL = (String) tokenInitMap.get("REFRESH_URL");
			if (StringUtils.isNotBlank(refreshTokenURL)) {
				this.refreshTokenURL = refreshTokenURL;
			}

			// Create Instance of IamUtilSolutionId
			if (iamUtilSolutionId == null) {
				iamUtilSolutionId = new IamUtilSolutionId();
			}

			if (logger.isDebugEnabled()) {
				logger.debug(" handlerName = " + handlerName + "\n jsonCookieName = " + jsonCookieName + "\n legacyRefreshTokenCookieName = "
						+ legacyRefreshTokenCookieName + "\n legacyAccessTokenCookieName = " + legacyAccessTokenCookieName + "\n refresh url = "
						+ refreshTokenURL);
			}
		}
	}

	/**
	 * Create DMPToken from specified details Included details are Access token Refresh token
	 * 
	 * @param tokenStoreInfo
	 *            Objects having all details about the Token to be created
	 * @return DMPToken with specified accessToken and refreshToken
	 */
	@Override
	public DMPToken createToken(Map<String, Object> tokenStoreInfo) throws TokenException {
		// Returns null when the map is null or access_token is blank. Otherwise it writes into the
		// caller's map: a blank TOKEN_REFRESH_URL is filled with the handler default,
		// OAUTH_TOKEN_COOKIE_NAME is always overwritten, and the whole map goes to the token.
		DMPToken token = null;
		if (tokenStoreInfo != null) {
			String accessToken = (String) tokenStoreInfo.get("access_token");
			if (StringUtils.isNotBlank(accessToken)) {
				String rUrl = (String) tokenStoreInfo.get("TOKEN_REFRESH_URL");
				if (StringUtils.isBlank(rUrl)) {
					rUrl = this.refreshTokenURL;
					tokenStoreInfo.put("TOKEN_REFRESH_URL", refreshTokenURL);
				}
				tokenStoreInfo.put("OAUTH_TOKEN_COOKIE_NAME", jsonCookieName);
				if (logger.isDebugEnabled()) {
					logger.debug(handlerName + ":dmpTokenStoreDetails = " + tokenStoreInfo);
				}
				token = new DMPOAuth2CookieToken(handlerName, accessToken, legacyAccessTokenCookieName, legacyRefreshTokenCookieName, tokenStoreInfo);
			} else {
				logger.error(handlerName + " tokenStoreInfo does not contain Access Token.");
			}
		} else {
			logger.error(handlerName + " tokenStoreInfo is NULL.");
		}
		return token;
	}

	/**
	 * Read DMPToken from from specified details This either reads from JSON Cookie or from regular Cookie
	 * 
	 * @param tokenStoreInfo
	 *            Map containing the details for reading Token
	 * @return the DMPToken, null if not found
	 */
	@Override
	public DMPToken readToken(Map<String, Object> tokenStoreInfo) throws TokenException {
		// Only a null map throws; any failure in either cookie path is logged at debug level, and
		// null is returned when neither path yields a token.
		DMPToken token = null;
		if (tokenStoreInfo != null) {
			try {
				try {
					token = readTokenFromJSONCookie(tokenStoreInfo);
				} catch (Exception jsonEx) {
					if (logger.isDebugEnabled()) {
						logger.debug(handlerName + ": Error reading JSON Cookie Token " + jsonEx.getMessage());
						logger.debug("StackTrace: ", jsonEx);
					}
				}
				// Reached when the JSON cookie is absent, decrypts to blank, or threw.
				if (token == null) {
					token = readTokenFromLegacyCookie(tokenStoreInfo);
				}
			} catch (Exception ex) {
				if (logger.isDebugEnabled()) {
					logger.debug(handlerName + ": Error reading Token " + ex.getMessage());
					logger.debug("StackTrace: ", ex);
				}
			}
		} else {
			logger.error(handlerName + ":TokenStoreInfo is NULL");
			throw new TokenException(handlerName + ":Error reading tokens as TokenStoreInfo is NULL");
		}
		return token;
	}

	private String readTokenFromCookie(HttpServletRequest request, String cookieName, String messageStr) throws TokenException {
		String cookieValue = null;
		// A null cookie name throws TokenIOException, which readToken catches, so misconfiguration
		// shows up only as a missing token.
		if (cookieName == null) {
			logger.error(messageStr + " Cookie Name is NULL.");
			throw new TokenIOException(messageStr + " Cookie Name is NULL. Cannot write Cookie");
		} else {
			String cookieEncValue = DMPUtils.getCookieFromRequest(request, cookieName);
			if (StringUtils.isBlank(cookieEncValue)) {
				if (logger.isDebugEnabled()) {
					logger.debug("Value of " + messageStr + " Cookie (" + cookieName + ") is null or empty");
				}
			} else {
				// A blank or missing cookie returns null without attempting decryption.
				cookieValue = CipherUtil.getInstance().decodeAndDecrypt(cookieEncValue);
			}

		}
		if (logger.isDebugEnabled()) {
			logger.debug("Cookie Name is " + cookieName + " cookieValue found = " + (cookieValue != null));
		}
		return cookieValue;
	}

	private DMPToken readTokenFromLegacyCookie(Map<String, Object> tokenStoreInfo) throws TokenException {
		DMPToken token = null;

		HttpServletRequest request = null;
		if (tokenStoreInfo != null) {
			request = (HttpServletRequest) tokenStoreInfo.get("httpServletRequest");
			if (request != null) {
				String accessTokenValue = readTokenFromCookie(request, legacyAccessTokenCookieName, "Access Token");
				String refreshTokenValue = readTokenFromCookie(request, legacyRefreshTokenCookieName, "Refresh Token");
				// Both legacy cookies are required; an access token without its refresh token
				// yields no token.
				if (accessTokenValue != null && refreshTokenValue != null) {
					// The map must be mutable, because createToken adds TOKEN_REFRESH_URL and
					// OAUTH_TOKEN_COOKIE_NAME to it.
					Map<String, Object> tMap = new HashMap<String, Object>(2);
					tMap.put("access_token", accessTokenValue);
					tMap.put("refresh_token", refreshTokenValue);
					token = createToken(tMap);
				} else {
					if (logger.isDebugEnabled()) {
						logger.debug(handlerName + " Couldn't get both AccessToken AND RefreshToken from Request's " + legacyAccessTokenCookieName
								+ " and " + legacyRefreshTokenCookieName);
					}
				}
			} else {
				logger.error(handlerName + " Couldn't get HTTPServletRequest from tokenStoreInfo. The tokenStoreInfo map must have the Request in "
						+ "httpServletRequest" + " key");
				throw new TokenException(handlerName + " Could not get HTTPServletRequest from tokenStoreInfo");
			}
		} else {
			logger.error(handlerName + " tokenStoreInfo is NULL");
			throw new TokenException(handlerName + " tokenStoreInfo is NULL");
		}
		return token;
	}

	private DMPToken readTokenFromJSONCookie(Map<String, Object> tokenStoreInfo) throws TokenException {
		DMPToken token = null;
		if (tokenStoreInfo != null) {
			try {
				HttpServletRequest request = (HttpServletRequest) tokenStoreInfo.get("httpServletRequest");
				if (request == null) {
					logger.error(handlerName + "Couldn't get HTTPServletRequest from tokenStoreInfo. The tokenStoreInfo map must have the Request in "
							+ "httpServletRequest" + " key");
					throw new TokenException(handlerName + "Could not get HTTPServletRequest from tokenStoreInfo");
				} else {
					String cookieValue = readTokenFromCookie(request, jsonCookieName, "JSON Cookie");
					if (StringUtils.isBlank(cookieValue)) {
						if (logger.isDebugEnabled()) {
							logger.debug(handlerName + ": Couldn't decrypt OAUTH Cookie value");
						}
					} else {
						TokenJSON tj = new TokenJSON(cookieValue);
						Map<String, Object> tMap = new HashMap<String, Object>(4);
						tMap.put("access_token", tj.getAccessToken());
						tMap.put("refresh_token", tj.getRefreshToken());
						tMap.put("DMP_TOKEN_VERSION", tj.getVersion());
						// When the cookie carries no refresh URL, createToken substitutes this
						// handler's default.
						tMap.put("TOKEN_REFRESH_URL", tj.getRefreshURL());

						// The request's solution id is added only when non-blank, under the
						// SOLUTION_ID key that createPrincipalFromJSON requests through
						// getTokenAttribute for the role lookup.
						String solutionId = iamUtilSolutionId.extractSolutionID(request);
						if (StringUtils.isNotBlank(solutionId)) {
							tMap.put("SOLUTION_ID", solutionId);
						}

						if (logger.isDebugEnabled()) {
							logger.debug(handlerName + "oauth cookie value decrypted");
							logger.debug(handlerName + "token JSON that got created is " + tj);
						}
						token = createToken(tMap);
					}
				}
			} catch (Exception ex) {
				if (logger.isDebugEnabled()) {
					logger.debug(handlerName + "Error reading Token");
				}
				throw new TokenIOException(handlerName + "Error reading Token", ex);
			}
		} else {
			if (logger.isDebugEnabled()) {
				logger.debug(handlerName + " tokenStoreInfo is NULL");
			}
			throw new TokenException(handlerName + " tokenStoreInfo is NULL");
		}
		return token;
	}
}
