/*
 * Lazily builds one shared TokenValidator from a settings map. The class named under
 * DMP_TOKEN_VALIDATOR_CLASS_NAME, or DMPTokenValidator when that is blank, is instantiated by
 * reflection and initialized with the same map. getTokenValidator reads the volatile field without
 * locking and enters the synchronized setup, which rechecks it, only while no validator exists.
 * Any failure is logged and leaves the field null, so the caller gets null and the next call tries
 * again.
 */
package com.ellelin.dmp.core.security.token;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public class TokenValidatorFactoryV1 {
	
	private static Map<String, String> TokenValidatorMap = new HashMap<>();
	private final static String tokenValidatorClassNameParam = "DMP_TOKEN_VALIDATOR_CLASS_NAME";
	private static volatile TokenValidator tValidator = null;
	private static final Logger logger = LoggerFactory.getLogger(TokenValidatorFactoryV1.class);
	private final static String defaultTokenValidatorClassName = "com.ellelin.dmp.core.security.token.DMPTokenValidator";

	public static TokenValidator getTokenValidator(Map<String, String> tmpTokenValidatorMap) throws TokenValidatorException {
		// A null map also yields null, since setup returns before creating anything.
		if(tValidator == null){
			populateTokenValidatorMap(tmpTokenValidatorMap, false);
		}
		
		return tValidator;
	}

	private static synchronized void populateTokenValidatorMap(Map<String, String> tmpTokenValidatorMap, boolean forceInitialize ) {
		
		if(!forceInitialize && tValidator != null)
			return;
				
		if (tmpTokenValidatorMap == null) 
			return;
		
			try {
				String tValidatorClassName = tmpTokenValidatorMap.get(tokenValidatorClassNameParam);
				
				if(tValidatorClassName == null || tValidatorClassName.trim().length() < 1)
					tValidatorClassName = defaultTokenValidatorClassName;

				createAndInitTokenValidator(tmpTokenValidatorMap, tValidatorClassName);
				
				TokenValidatorMap = tmpTokenValidatorMap;
			} catch (Exception ex) {
				logger.error("Caught exception: {}", ex.getMessage());
				if (logger.isDebugEnabled()) 
					logger.debug("exception during " + "populateTokenValidatorMap:", ex);
			}
						
	}

	private static void createAndInitTokenValidator(Map<String, String> tokenValidatorMap, String className) throws Exception {
		
		if (className != null && className.trim().length() > 0) {
			try {
				logger.debug("Creating a validator and adding it to the map");
				Class providerNameClass = Class.forName(className);
				TokenValidator validator = (TokenValidator) providerNameClass.newInstance();
				validator.initialize(tokenValidatorMap);
				// Assigned only after initialize succeeds, so readers of the volatile field never
				// get a validator whose setup failed.
				tValidator = validator;
			} catch (ClassNotFoundException | InstantiationException | IllegalAccessException | TokenValidatorException ex) {
				logger.error("Error creating or initializing token validator of class {}; {}",
						className, ex.getMessage());
				if (logger.isDebugEnabled())
					logger.debug("exception during " + "createAndInitTokenValidator:", ex);
			}
		}
	}
}
