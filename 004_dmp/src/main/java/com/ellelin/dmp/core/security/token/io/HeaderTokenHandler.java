/*
 * Turns an HTTP request into a DMPToken by reading a bearer value from a configurable header.
 * readToken takes the request from the tokenStoreInfo map under "httpServletRequest", extracts and
 * Base64-decodes the bearer value, and stores it back under "access_token". It then delegates to
 * createToken, which adds a "SOLUTION_ID" entry taken from the request and wraps the map in an
 * HTTPHeaderToken. Both steps share and change the same map. initialize may replace the handler
 * name used in log and error messages.
 */
package com.ellelin.dmp.core.security.token.io;

import com.ellelin.dmp.context.web.IamUtilSolutionId;
import com.ellelin.dmp.core.security.token.DMPToken;
import com.ellelin.dmp.core.security.token.impl.HTTPHeaderToken;

import java.util.Enumeration;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HeaderTokenHandler implements TokenHandler {

	//Name of this handler, may be overridden in initialization
	private String handlerName = "HeaderTokenHandler";
	//Name of the Header attribute to fetch the Token
	private String httpHeaderAttrName = "Authorization";
	
	// Shared by all handler instances
	private static IamUtilSolutionId iamUtilSolutionId = new IamUtilSolutionId();
	
	private static final Logger logger = LoggerFactory
			.getLogger(HeaderTokenHandler.class);
	
	/**
	 * Any failure inside the try, including the missing-request TokenException thrown there,
	 * reaches the catch and leaves as a TokenIOException; only a null map gives a plain
	 * TokenException. A request with no usable bearer header is not an error: access_token is
	 * stored as null and createToken returns null.
	 */
	@Override
	public DMPToken readToken(Map<String, Object> tokenStoreInfo)
			throws TokenException {
		DMPToken token = null;
		
		if (tokenStoreInfo != null) {
			try {
				HttpServletRequest request = (HttpServletRequest) tokenStoreInfo
						.get("httpServletRequest");
				//check request is null or not
				if (request == null) {
					logger.error(handlerName
							+ ":Couldn't get HTTPServletRequest from tokenStoreInfo. The tokenStoreInfo map must have the Request in "
							+ "httpServletRequest" + " key");

					throw new TokenException(
							handlerName
									+ ":Could not get HTTPServletRequest from tokenStoreInfo");
				}

				String accessToken = getAccessTokenFromRequestHeader(request,httpHeaderAttrName);
				if (accessToken == null && logger.isDebugEnabled()) {
					logger.debug(handlerName
							+ ": Couldn't read Access Token from header");
				}

				tokenStoreInfo.put("access_token", accessToken);
				// Create token from the access Token using the read map
				token = createToken(tokenStoreInfo);

			} catch (Exception ex) {
				if (logger.isDebugEnabled()) {
					logger.debug(handlerName + ":Error reading Token");
				}
				// For any error wrap the Exception in a TokenIOException and
				// rethrow
				throw new TokenIOException(handlerName + ":Error reading Token",
						ex);
			}
		} else {
			logger.error(handlerName
					+ ":tokenStoreInfo is NULL. The tokenStoreInfo map is required to get the HTTPRequest");
			throw new TokenException(handlerName
					+ ":tokenStoreInfo is NULL. The tokenStoreInfo map is required to get the HTTPRequest");
		}

		return token;
	}

	@Override
	public void initialize(Map<String, Object> tokenInitMap)
			throws TokenException {
		// The init map must not be null; an absent or blank name keeps the default
		// "HeaderTokenHandler".
		String name = (String) tokenInitMap.get("TOKEN_IO_HANDLER_");
		if (StringUtils.isNotBlank(name)) {
			handlerName = name;
		}
	}

	/**
	 * Returns null rather than failing when access_token is blank, e.g. null or "  ". The solution
	 * id is put into the map before the token is built, so the HTTPHeaderToken receives a map that
	 * already holds it whenever the request yields a non-empty id.
	 */
	@Override
	public DMPToken createToken(Map<String, Object> tokenStoreInfo)
			throws TokenException {
		DMPToken token = null;
		String accessToken = null;
		String solutionId = null;

		if (tokenStoreInfo == null) {
			String strError = handlerName
					+ ":tokenStoreInfo is NULL. The tokenStoreInfo map is required to create token";
			logger.error(strError );
			throw new TokenException(strError);
		} 

		accessToken = (String) tokenStoreInfo.get("access_token");
		
		/**
		 * Get the solution id from the HTTP request and set it in tokenStoreInfo.
		 */
		HttpServletRequest request = (HttpServletRequest) tokenStoreInfo.get("httpServletRequest");
		if(request != null){
			solutionId  = iamUtilSolutionId.extractSolutionID(request);
			if (StringUtils.isNotEmpty(solutionId)) {
				tokenStoreInfo.put("SOLUTION_ID", solutionId);
			}
		}
		
		if (StringUtils.isNotBlank(accessToken)) {
			token = new HTTPHeaderToken(handlerName, accessToken,tokenStoreInfo);
		}

		return token;
	}

	/**
	 * Returns the Base64-decoded second part of the first header value whose scheme is "Bearer",
	 * matched without regard to case; once one matches, later values are not read. With headers
	 * "Basic abc" then "bearer xyz", the first is skipped with a warning and the second gives xyz
	 * decoded.
	 */
	private String getAccessTokenFromRequestHeader(
			HttpServletRequest request, String httpHeaderAttrName) {
		String accessToken = null;

		if (null != request) {
			if (StringUtils.isEmpty(httpHeaderAttrName)) {
				logger.warn("HeaderName for Access Token is null. will get access token from Authorization");
				
				// Use default header name  for Access Token as Authorization
				httpHeaderAttrName = "Authorization";
			}

			// parse through request headers for specified header name for Bearer token value.
			Enumeration<String> authHeaderValues = request
					.getHeaders(httpHeaderAttrName);

			if (null != authHeaderValues
					&& authHeaderValues.hasMoreElements()) {

				boolean found = false;
				while (authHeaderValues.hasMoreElements() && !found) {
					String headerValue = authHeaderValues.nextElement();

					if (logger.isDebugEnabled()) {
						logger.debug("Processing header {}",
								httpHeaderAttrName);
					}
					// Splitting on a single space means a bare "Bearer" gives one part and is
					// rejected, and any parts after the second are ignored.
					String[] headerValues = headerValue.split(" ");
					if (headerValues.length > 1 && headerValues[0] != null
							&& headerValues[0].equalsIgnoreCase("Bearer")
							&& headerValues[1] != null) {
						accessToken = new String(Base64.decodeBase64(headerValues[1]));
						logger.debug("Access token found in header");
						found = true;
					}else{
						logger.warn("The httpHeader is not a Bearer token");
					}
				}
			} else if (logger.isDebugEnabled()) {
				logger.debug("Request headers do not contain header with name "
						+ httpHeaderAttrName);
			}
		}
		return accessToken;
	}
}
