/*
 * Reads the IdP id from the "idpId" request parameter, defaulting to "default".
 */
package com.ellelin.dmp.core.security.sso.impl;

import com.ellelin.dmp.core.security.sso.IdpService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IdpServiceRequestParam implements IdpService {

	private static final Logger logger = LoggerFactory.getLogger(IdpServiceRequestParam.class);

	@Override
	public String getIdpId(HttpServletRequest req, HttpServletResponse res) {
		String idpId = "";
		idpId = req.getParameter("idpId");
		// Strips every whitespace character, interior ones included, so " a b " becomes "ab"; an
		// absent parameter stays null and becomes "default" below.
		idpId = StringUtils.deleteWhitespace(idpId);
		if (StringUtils.isBlank(idpId)) {
			idpId = "default";
		}
		if (logger.isDebugEnabled()) {
			logger.debug("IdP for SSO Authentication ::{}", idpId);
		}
		return idpId;
	}

}
