package com.ellelin.dmp.core.security.token;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * The factory creates implementations by class name through reflection, so they need an accessible
 * no-argument constructor.
 */
public interface TokenValidator {
	public void initialize(Map<String,String> TokenValidatorMap) throws TokenValidatorException;
	/*
	 * May return null to tell the filterChain we are not yet done with authorization.
	 * Returns not null to say OK, I am done with authorization.
	 */
	@Deprecated
	public Map<String, String> validateToken(String token, HttpServletRequest request);
	public boolean isRequestAuthorized(FicoDMPUserPrincipal fdup, HttpServletRequest request);
}
