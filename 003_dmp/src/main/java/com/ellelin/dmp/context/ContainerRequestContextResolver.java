package com.ellelin.dmp.context;

import javax.servlet.http.HttpServletRequest;

/**
 * ContainerRequestContextResolver resolves the request context based on
 * instanceId
 */
public interface ContainerRequestContextResolver {
	/**
	 * Maps an instanceId and the current servlet request to its route information.
	 */
	public ContainerRequestContext resolveRequestContext(String instanceId, HttpServletRequest request);
}
