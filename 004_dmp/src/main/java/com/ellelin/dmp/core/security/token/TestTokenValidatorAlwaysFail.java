/*
 * Validator stub that never authorizes: validateToken returns null and isRequestAuthorized returns
 * false, whatever the token or principal.
 */
package com.ellelin.dmp.core.security.token;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TestTokenValidatorAlwaysFail implements TokenValidator {
    
	private boolean isInitialized = false;
	
	private static final Logger logger = LoggerFactory.getLogger(TestTokenValidatorAlwaysFail.class);
	
    @Override
    public synchronized void initialize(Map<String, String> tokenValidatorMap)
            throws TokenValidatorException {
    	// Only sets the flag and logs once; the map is not read.
    	if(!isInitialized)
    	{
    		isInitialized = true;
    		logger.debug("Initialized TestTokenValidatorAlwaysFail");
    	}

    }

    @Override
    public Map<String, String> validateToken(String token,
            HttpServletRequest request) {
    	// Per the TokenValidator contract, null means authorization is not finished rather than a
    	// positive result.
    	return null;
    }
    
	@Override
	public boolean isRequestAuthorized(FicoDMPUserPrincipal fdup,
			HttpServletRequest request) {
		return false;
	}
}
