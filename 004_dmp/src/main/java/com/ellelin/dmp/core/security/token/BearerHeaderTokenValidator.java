/*
 * Authorizes a request when the principal is present and either has no user id or is a client
 * application; all other cases return false.
 */
package com.ellelin.dmp.core.security.token;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BearerHeaderTokenValidator extends DMPTokenValidator {

	private static final Logger logger = LoggerFactory.getLogger(BearerHeaderTokenValidator.class);

	@Override
	public boolean isRequestAuthorized(FicoDMPUserPrincipal fdup, HttpServletRequest request) {
		boolean isAuthorized = false;

		if (fdup != null) {
			if (fdup.getUserId() == null || fdup.isClientApplication()) {
				logger.debug("Request is authorized; userId = {}, isClientApplication = {}", fdup.getUserId(),
						fdup.isClientApplication());
				isAuthorized = true;
			}
		}
		return isAuthorized;
	}

}
