/*
 * Checks an OAuth access token by calling the tokeninfo endpoint under the URL read from
 * OPEN_AM_OAUTH_URL, and grants access only to principals that hold the super admin scope.
 * initialize must run first so that oauthUrl is set. validateToken then builds the request and
 * parses the JSON reply into a principal. When the scope matches, it stores that principal on the
 * request as USER_PRINCIPAL, and it reports the outcome in a map. isRequestAuthorized reuses the
 * same scope test for principals built elsewhere.
 */
package com.ellelin.dmp.core.security.token;

import com.ellelin.dmp.context.DMPUserPrincipal;
import com.ellelin.dmp.core.security.utils.DMPUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SuperAdminTokenValidator implements TokenValidator {

	/**
	 * Set only after a non-blank URL was read, so later initialize calls do nothing.
	 */
	private boolean isInitialized = false;
	private String oauthUrl = "";

	private static final Logger _logger = LoggerFactory.getLogger(SuperAdminTokenValidator.class);
	/**
	 * Scope value compared, ignoring case, against each scope of the principal.
	 */
	private final String super_admin_token = "SUPER_ADMIN_METHOD:SUPER_ADMIN_FQDN";

	@Override
	public void initialize(Map<String, String> TokenValidatorMap) throws TokenValidatorException {
		if (!isInitialized) {
			String msg = null;
			_logger.debug("Initializing SuperAdminTokenValidator");
			try {
				oauthUrl = DMPUtils.getInitParam("OPEN_AM_OAUTH_URL");
				// A missing or blank value throws here, and the catch below wraps it again, so
				// callers see a message starting with "initialize(): got exception".
				if (oauthUrl == null || oauthUrl.trim().length() < 1) 
					throw new TokenValidatorException("Please provide OPEN_AM_OAUTH_URL in environment variables");
				isInitialized = true;
			} catch (Exception ex) {
				msg = "initialize(): got exception "+ex+", "+ex.getMessage();
				_logger.error(msg);
				throw new TokenValidatorException(msg);
			}
		}
	}
	
	/*
	 * Looks the token up at the OAuth tokeninfo endpoint and marks it valid
	 * only when the principal carries the super admin scope.
	 */
	@Override
	public Map<String, String> validateToken(String token, HttpServletRequest request) {
		
		Map<String, String> tokenData = new HashMap<>();
		String getResponse = "";

		try {
			JSONObject jo = null;
			// The result has the form <oauthUrl>/tokeninfo?access_token=<token>.
			StringBuffer requestUrlStringBuffer = new StringBuffer(128);
			requestUrlStringBuffer.append(oauthUrl);
			requestUrlStringBuffer.append("/");
			requestUrlStringBuffer.append("tokeninfo");
			requestUrlStringBuffer.append("?");
			requestUrlStringBuffer.append("access_token");
			requestUrlStringBuffer.append("=");
			requestUrlStringBuffer.append(token);

			String requestUrl = requestUrlStringBuffer.toString();
			getResponse = DMPUtils.sendRequest("GET", requestUrl);

			try {
				// A null or blank reply leaves jo null, which falls through to the error branch
				// below.
				if (getResponse != null && getResponse.trim().length() > 0) {
					jo = new JSONObject(getResponse);
					_logger.debug("JSON object: {}", jo.toString());
				}
			} catch (JSONException ex) {
				if (_logger.isDebugEnabled())
					_logger.debug("JSON error while validating token", ex);
				_logger.error("JSON error \"" + ex.getMessage()
						+ "\" while validating the Token validation Response : "
						+ getResponse);
				jo = null;
			}

			// The map gets isTokenValid true for a super admin scope, or false plus
			// error_description otherwise; if no JSON was parsed or any exception occurs, the map
			// comes back empty with no isTokenValid key.
			if (jo != null) {
				FicoDMPUserPrincipal fdup = new FicoDMPUserPrincipal(jo);
				if (isUserSuperAdmin(fdup)) {
					tokenData.put("isTokenValid", Boolean.TRUE.toString());
					// The principal is put on the request only when valid, for later code to read.
					request.setAttribute("USER_PRINCIPAL", fdup);
					_logger.debug("SUPER ADMIN token valid");
				} else {
					tokenData.put("isTokenValid", Boolean.FALSE.toString());
					tokenData.put("error_description", "The scope of the access token is invalid.");
					_logger.debug("SUPER ADMIN token invalid");
				}
			} else {
				_logger.error("TokenInfo response was Invalid. No JSON object found.");
				_logger.debug("The response from OAuth server is {}",
						getResponse);
			}
	
		} catch(Exception ex) {
			_logger.error(ex.getMessage(), ex);
		}
		return tokenData;
	}

	private boolean isUserSuperAdmin(DMPUserPrincipal principal) {
		// Returns true on the first scope equal to the constant ignoring case; a null principal,
		// or one without that scope, gives false.
		if (principal != null) {
			for (String scope: principal.getScopes()) {
				if (scope.equalsIgnoreCase(super_admin_token)) {
					return true;
				}
			}
			_logger.debug("SUPER ADMIN privilege not found for " + principal.getUserId());
		}
		_logger.debug("isUserSuperAdmin(): returning false.UserPrincipal may be null.");
		return false;
	}
	
	@Override
	public boolean isRequestAuthorized(FicoDMPUserPrincipal fdup,
			HttpServletRequest request) {

		// Uses the same scope test, so the request itself plays no part in the decision.
		return isUserSuperAdmin(fdup);
	}
}
