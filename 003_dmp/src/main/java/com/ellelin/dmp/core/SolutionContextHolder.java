package com.ellelin.dmp.core;

import com.ellelin.dmp.context.DMPContext;
import com.ellelin.dmp.security.OrganizationIdUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds the {@link SolutionContext} of this component, built from the settings:
 * DMP_SOLUTION_UUID, DMP_ORGANIZATION_ID, HOSTNAME (else the local host name) and the comma separated listener
 * class names DMP_CORE_EVENT_LISTENERS, DMP_COMPONENT_EVENT_LISTENERS and DMP_EVAL_EVENT_LISTENERS.
 */
public class SolutionContextHolder {

	public static final String DMP_SOLUTION_UUID = "DMP_SOLUTION_UUID";
	public static final String DMP_ORGANIZATION_ID = "DMP_ORGANIZATION_ID";
	public static final String DMP_CORE_EVENT_LISTENERS = "DMP_CORE_EVENT_LISTENERS";
	public static final String DMP_COMPONENT_EVENT_LISTENERS = "DMP_COMPONENT_EVENT_LISTENERS";
	public static final String DMP_EVAL_EVENT_LISTENERS = "DMP_EVAL_EVENT_LISTENERS";

	private static class SingletonHolder {
		static final SolutionContext INSTANCE = newInstance(DMPContext.getEnv(DMP_SOLUTION_UUID));
	}

	private SolutionContextHolder() {
	}

	/**
	 * @return the solution context of this component
	 */
	public static SolutionContext getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * @param solutionId the solution id
	 * @return a new solution context for the given solution, with this component's machine, tenant and listeners
	 */
	public static SolutionContext newInstance(String solutionId) {
		SolutionContext solutionContext = new SolutionContext();
		solutionContext.setSolutionId(solutionId);
		solutionContext.setMachineId(getMachineId());
		String organizationId = DMPContext.getEnv(DMP_ORGANIZATION_ID);
		solutionContext.setTenantContext(new TenantContext(OrganizationIdUtils.getTenantId(organizationId), organizationId));
		solutionContext.setCoreEventListeners(getClassNames(DMP_CORE_EVENT_LISTENERS));
		solutionContext.setComponentEventListeners(getClassNames(DMP_COMPONENT_EVENT_LISTENERS));
		solutionContext.setEvalEventListeners(getClassNames(DMP_EVAL_EVENT_LISTENERS));
		return solutionContext;
	}

	private static String getMachineId() {
		String hostName = DMPContext.getEnv("HOSTNAME");
		if (StringUtils.isBlank(hostName)) {
			try {
				hostName = InetAddress.getLocalHost().getHostName();
			} catch (UnknownHostException e) {
				hostName = null;
			}
		}
		return hostName;
	}

	private static String[] getClassNames(String name) {
		String value = DMPContext.getEnv(name);
		return StringUtils.isBlank(value) ? null : StringUtils.stripAll(value.split(","));
	}
}
