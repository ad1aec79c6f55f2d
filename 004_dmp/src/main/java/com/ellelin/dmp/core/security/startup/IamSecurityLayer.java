/*
 * Bootstraps the security layer: loads the configuration for a context, then initializes DMPUtils
 * and TokenManager in that order. The initialized flag and the configuration are static and shared
 * by all instances. Only the first successful construction does the work, and later instances with
 * another context reuse it until reset() clears the flag.
 */
package com.ellelin.dmp.core.security.startup;

import com.ellelin.dmp.core.security.token.TokenManager;
import com.ellelin.dmp.core.security.utils.ConfigurationUtil;
import com.ellelin.dmp.core.security.utils.DMPUtils;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IamSecurityLayer {

	private static final Logger logger = LoggerFactory.getLogger(IamSecurityLayer.class);

	private String configDir = "";

	private String contextName = "";

	private String configFileName = "";

	private static boolean initialized = false;
	
	private static ConfigurationUtil configurationUtil = null;

	public IamSecurityLayer(String contextName) {
		// Null directory and file name keep the empty-string defaults set on the fields.
		this(contextName, null);
	}

	public IamSecurityLayer(String contextName, String configDir) {
		this(contextName, configDir, null);
	}

	public IamSecurityLayer(String contextName, String configDir, String configFileName) {		
		setContextName(contextName);
		if (StringUtils.isNotBlank(configDir)) {
			this.configDir = configDir;
		}
		if (StringUtils.isNotBlank(configFileName)) {
			this.configFileName = configFileName;
		}

		initialize();
	}

	void setContextName(String cntxtName) {
		if (StringUtils.isNotBlank(cntxtName)) {
			// Removes a single leading slash: "/app" becomes "app", while "//app" becomes "/app".
			if (StringUtils.startsWith(cntxtName, "/")) {
				cntxtName = StringUtils.substringAfter(cntxtName, "/");
			}
			this.contextName = cntxtName;
		}
	}

	/**
	 * Clears this flag and the ConfigurationUtil and DMPUtils state, so the next construction
	 * initializes again.
	 */
	public static void reset() {
		initialized = false;
		ConfigurationUtil.reset();
		DMPUtils.reset();
	}

	public void initialize() {
		if (false == initialized) {
			logger.info("START :: Initializing the IamSecurityLayer for contextName={} .........", contextName);
			configurationUtil = ConfigurationUtil.getInstance(configDir, contextName, configFileName);
			if (logger.isDebugEnabled()) {
				logger.debug(configurationUtil.toString());
			}
			
			DMPUtils.init();
			
			TokenManager.initialize();
			
			// The flag follows the configuration's own result, so a failed configuration load is
			// retried by the next instance.
			initialized = configurationUtil.isInitialized();

			logger.info("END   :: Initializing the IamSecurityLayer for contextName={} .........", contextName);
		}
	}

	/**
	 * Returns the instance stored by the last initialize, or null before any.
	 */
	public static ConfigurationUtil getConfigurationUtil111() {
		return configurationUtil;
	}

	public boolean isInitialized() {
		return initialized;
	}

}
