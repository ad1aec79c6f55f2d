/*
 * Describes a token: its access and refresh values, where they are stored, its lifecycle, and the
 * principal it carries. isRequestAuthorized asks each validator from getTokenValidators in list
 * order and stops at the first that authorizes. The default list is empty, so a type that does not
 * override it authorizes nothing.
 */
package com.ellelin.dmp.core.security.token;

import com.ellelin.dmp.core.security.token.io.TokenException;
import com.ellelin.dmp.core.security.utils.DMPUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public interface DMPToken extends Serializable {

	/**
	 * Interface fields are implicitly public static final, so this logger is shared by every
	 * implementation.
	 */
	final static Logger logger = LoggerFactory.getLogger(DMPToken.class);

	enum TokenStoreType {
		COOKIE, SESSION, HTTPHEADER, MESSAGEQ, JWT, OIDC
	};

	String getAccessToken();

	String getRefreshToken();

	String getAccessTokenStoreName();

	String getRefreshTokenStoreName();

	TokenStoreType getTokenStoreType();

	/**
	 * Any additional details needed to store values. For e.g. in case of session
	 * token store type, we might need userSession object.
	 */
	Map<String, Object> getTokenStoreDetails();

	String getTokenVersion();

	boolean isRefreshable();

	boolean doTokenRefresh();

	String getHandlerName();

	void destroy(Map<String, Object> details);

	void setTokenAttribute(String attrName, String attrVal);

	String getTokenAttribute(String attrName);

	void saveToken(Map<String, Object> details);

	FicoDMPUserPrincipal getUserPrincipal();

	boolean isDestroyable();

	void setDestroyable(boolean destroyable);

	/**
	 * The single-validator accessors are superseded by the validator list that isRequestAuthorized
	 * consults.
	 */
	public @Deprecated TokenValidator getTokenValidator();

	public @Deprecated void setTokenValidator(TokenValidator tokenValidator);

	/**
	 * @return Default implementation of DMPTokenValidator
	 */
	default TokenValidator getDefaultTokenValidator() throws TokenException {
		TokenValidator tokenValidator = null;
		try {
			// Wraps the validator lookup failure as a TokenException so callers handle one checked
			// type.
			tokenValidator = DMPUtils.getDefTokenValidator();
		} catch (TokenValidatorException e) {
			throw new TokenException(e);			
		}
		return tokenValidator;
	}

	/**
	 * Get the List of tokenValidators associated with this token.
	 */
	default List<TokenValidator> getTokenValidators() {
		// A fresh empty list each call; with it, isRequestAuthorized always returns false.
		return new ArrayList<>();
	}

	/**
	 * Iterate through all the token's associated validators and validate the
	 * request.
	 */
	default boolean isRequestAuthorized(HttpServletRequest request) {
		// Stays false for a null principal, an empty validator list, or when every validator
		// refuses.
		boolean isAuthorized = false;

		FicoDMPUserPrincipal fdup = getUserPrincipal();
		if (fdup != null) {
			List<TokenValidator> lstTokenValidator = getTokenValidators();

			if (logger.isDebugEnabled()) {
				logger.debug("List of {{}} validators that are validating the token::{}",
						lstTokenValidator.size(), lstTokenValidator);
			}

			int idx = 0;
			for (TokenValidator currTokenValidator : lstTokenValidator) {
				// Each result overwrites the last, so the value returned comes from the validator
				// that broke the loop or else the final one, which is false.
				isAuthorized = currTokenValidator.isRequestAuthorized(fdup, request);

				if (logger.isDebugEnabled()) {
					logger.debug("Validator-Index {{}}, Validator {{}}, isRequestAuthorized::{}",
							idx, currTokenValidator, isAuthorized);
				}
				if (isAuthorized) {
					if (logger.isDebugEnabled()) {
						logger.debug("Validator-Index {{}}, Validator {{}}, isRequestAuthorized::{}",
								idx, currTokenValidator, isAuthorized);
					}
					break;
				}
				// Counts validators only for the log lines; with three validators where the second
				// authorizes, the logs show indexes 0 and 1.
				idx++;
			}
		} else {
			logger.info("Could not get user principal from bearer token, returning isAuthorized=false");
		}

		return isAuthorized;
	}

}
