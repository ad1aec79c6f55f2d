/*
 * Carries an instance id and a context path for a request route, and reads the path back as "/"
 * when none is stored.
 */
package com.ellelin.dmp.context;

import org.apache.commons.lang3.StringUtils;

/**
 * ContainerRequestContext is a pojo which contains route information.
 * 
 */
public class ContainerRequestContext {

	private String instanceId;
	private String contextPath;

	public ContainerRequestContext(String instanceId, String contextPath) {
		super();
		this.instanceId = instanceId;
		this.contextPath = contextPath;
	}

	public String getInstanceId() {
		return instanceId;
	}

	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}

	public String getContextPath() {
		// StringUtils.isEmpty is true for both null and "", so either one yields "/", while a
		// stored path such as "/app" comes back unchanged.
		return StringUtils.isEmpty(contextPath) ? "/" : contextPath;
	}

	public void setContextPath(String contextPath) {
		this.contextPath = contextPath;
	}

	@Override
	public String toString() {
		// Appends the raw field, so an unset path prints as null or empty rather than "/".
		return new StringBuilder("ContainerRequestContext[").append("instanceId=").append(instanceId)
				.append(", contextPath=").append(contextPath).append("]").toString();
	}

}
