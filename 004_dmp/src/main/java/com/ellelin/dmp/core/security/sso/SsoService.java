/*
 * Works out the single sign-on login URL for a request from the JSON object under "idpConfigs". On
 * the first getInstance call, init reads that configuration, loads the IdpService class named by
 * "className", and reads URL_PREFIX, all into static fields shared by every caller. getLoginUrl
 * asks that IdpService for an id and resolves "default" through one level of alias. It then looks
 * the id up in the same configuration and falls back to URL_PREFIX when no entry exists.
 */
package com.ellelin.dmp.core.security.sso;

import com.ellelin.dmp.security.log.ForgeFilter;
import com.ellelin.dmp.core.security.sso.impl.IdpServiceRequestParam;
import com.ellelin.dmp.core.security.utils.ConfigurationUtil;
import com.ellelin.dmp.core.security.utils.DMPUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SsoService {

	private SsoService() {
	}

	private static final Logger logger = LoggerFactory.getLogger(SsoService.class);

	private static boolean initizalized = false;

	private static JSONObject idpConfigs = new JSONObject();

	private static String urlPrefix = "";

	private static IdpService idpService = null;

	private static class SingletonHolder {
		static final SsoService INSTANCE = new SsoService();
	}

	/**
	 * Runs init on every call; it does work only until the flag is set, so the configuration is
	 * read once per class load.
	 */
	public static SsoService getInstance() {
		init();

		return SingletonHolder.INSTANCE;
	}

	static void init() {
		if (!initizalized) {
			idpConfigs = DMPUtils.getJsonValue("idpConfigs");
			// With no IdP configuration, idpService stays null; getLoginUrl checks the same length
			// before calling it.
			if (idpConfigs.length() > 0) {

				String idpServiceClass = idpConfigs.optString("className",
						"com.ellelin.dmp.core.security.session.impl.SsoIdpService");
				try {
					idpService = (IdpService) Class.forName(idpServiceClass).newInstance();
					logger.info("IdpService Class ::{}", idpServiceClass);
				} catch (InstantiationException | IllegalAccessException | ClassNotFoundException | SecurityException
						| IllegalArgumentException e) {
					if (logger.isDebugEnabled()) {
						logger.error("Due to exceptions {}, the IdpService Class defaulted to::IdpServiceRequestParam",
								e.getMessage(), e);
					} else {
						logger.error("Due to exceptions {}, the IdpService Class defaulted to::IdpServiceRequestParam",
								e.getMessage());
					}
					// A class that cannot be loaded or instantiated falls back to reading the id
					// from the request parameter.
					idpService = new IdpServiceRequestParam();
				}
			}

			urlPrefix = DMPUtils.getInitParam("URL_PREFIX", "");
			initizalized = true;
		}
	}

	public String getLoginUrl(HttpServletRequest req, HttpServletResponse res) {
		String strLoginUrl = urlPrefix;
		if (idpConfigs.length() > 0) {

			String idpId = idpService.getIdpId(req, res);
			if (isDefaultIdp(idpId)) {
				idpId = idpConfigs.optString(idpId, idpId);
			}

			strLoginUrl = idpConfigs.optString(idpId, urlPrefix);
			// Variables are substituted before the comparison below, so a value that expands to
			// URL_PREFIX also logs the warning.
			strLoginUrl = ConfigurationUtil.getInstance().substituteVariables(strLoginUrl);

			if (StringUtils.equals(strLoginUrl, urlPrefix)) {
				logger.warn("Missing IDP configuration for the idpId::{}", ForgeFilter.clean(idpId));
				logger.warn("Returning configuration value of {}::{}",
						"URL_PREFIX", urlPrefix);
			}

		} else {
			logger.warn("Missing IDP configuration::Returning configuration value of {}::{}",
					"URL_PREFIX", urlPrefix);
		}

		return strLoginUrl;
	}

	boolean isDefaultIdp(String idpId) {
		boolean isDefault = StringUtils.equals(idpId, "default");
		return isDefault;
	}

	public boolean hasInitizalized() {
		return initizalized;
	}
}
