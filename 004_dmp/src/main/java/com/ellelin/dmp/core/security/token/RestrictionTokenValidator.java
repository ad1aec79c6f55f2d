/*
 * Checks OAuth access tokens and authorizes requests by the restriction values carried on the
 * principal. validateToken looks the token up through getOAuthTokenInfo, stores a
 * FicoDMPUserPrincipal under the USER_PRINCIPAL request attribute whenever expires_in is positive,
 * and reports the token valid only when no error key is present as well; isRequestAuthorized then
 * compares that principal's restrictions with the allowed values. The three getters at the end are
 * the only routes to DMPUtils, so a subclass can change the configuration source by overriding
 * them.
 */
package com.ellelin.dmp.core.security.token;

import com.ellelin.dmp.core.security.utils.DMPUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Validates the access_token and returns true if any
 * of the restriction values are as expected.
 *
 */
public class RestrictionTokenValidator implements TokenValidator {

	private static final Logger logger = LoggerFactory.getLogger(RestrictionTokenValidator.class);

	@Override
	public boolean isRequestAuthorized(FicoDMPUserPrincipal fdup, HttpServletRequest request) {
		boolean isAuthorized = false;

		if (fdup != null) {
			Map<String, String> restrictions = fdup.getRestrictions();

			// True as soon as one restriction's key has an allowed list containing its value; e.g.
			// restrictions {region=eu} against allowed {region=[eu, us]} match, while a key absent
			// from the allowed map never matches.
			isAuthorized = restrictions.entrySet().stream()
					.filter(k -> getAllowRestrictionValues().get(k.getKey()) != null &&
							getAllowRestrictionValues().get(k.getKey()).contains(k.getValue()))
					.findFirst()
					.isPresent();

			// When ALLOW_RESTIRCTIONS is unset or empty this overrides the match result, so every
			// non-null principal is authorized.
			if(getInitParam("ALLOW_RESTIRCTIONS") == null ||
					getInitParam("ALLOW_RESTIRCTIONS").isEmpty()){
				isAuthorized = true;
			}
			if(logger.isDebugEnabled() && isAuthorized) logger.debug("Authorizing user "+ fdup.toString());

		}
		return isAuthorized;
	}

	@Override
	public void initialize(Map<String, String> TokenValidatorMap) throws TokenValidatorException {
		
	}

	@Override
	public Map<String, String> validateToken(String token, HttpServletRequest request) {
		Map<String, String> tokenData = new HashMap<String, String>();
		int expiresIn = -1;
		String getResponse = "";
		JSONObject jo = null;
		try {
			if ((jo = getOAuthTokenInfo(token)) != null) {
				// Validity starts true and is cleared by an error key or a non-positive expiry; an
				// error_description alone does not clear it.
				boolean isValid = true;
				if (jo.has("expires_in")) {
					expiresIn = jo.getInt("expires_in");
				}
				if (jo.has("error")) {
					tokenData.put("error", jo.getString("error"));
					isValid = false;
				}
				if (jo.has("error_description")) {
					tokenData.put("error_description", jo.getString("error_description"));
				}
				if (expiresIn > 0) {

					// Built whenever the expiry is positive, even if an error key has already made
					// the token invalid.
					FicoDMPUserPrincipal fdup = new FicoDMPUserPrincipal(jo);
					//Allow the jo with details to be available on the filter chain
					request.setAttribute("USER_PRINCIPAL", fdup);

				} else {
					isValid = false;
					logger.info("Token is expired or invalid");
					logger.debug("One or more of expiration {} and/or token is invalid", expiresIn);
				}

				if(isValid){
					tokenData.put("isTokenValid", Boolean.TRUE.toString());
				}


			} else {
				logger.error("{} response was null (should be a JSON object)", "tokeninfo");
				logger.debug("The response from OAuth server was {}", getResponse);
			}
		} catch (Exception e) {
			logger.error("An exception occurred in validateToken() " + e.getMessage());
			logger.debug("An exception occurred in validateToken() ", e);
		}
		// by default, the token is deemed invalid.  So, we return that we did not successfully validate the token
		if (tokenData.isEmpty() || !tokenData.containsKey("isTokenValid")) {
			tokenData.put("isTokenValid", Boolean.FALSE.toString());
		}
		return tokenData;
	}

	public Map<String, List<String>> getAllowRestrictionValues() {
		return DMPUtils.getAllowRestrictions();
	}

	public String getInitParam(String key) {
		return DMPUtils.getInitParam(key);
	}

	public JSONObject getOAuthTokenInfo(String token) {
		return DMPUtils.getOAuthTokenInfo(token);
	}
}
