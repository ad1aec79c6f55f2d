package com.ellelin.dmp.core;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Arrays;

/**
 * The solution a component serves: solution id, the machine it runs on, its tenant, and the class names of the
 * listeners that the core, component and eval event services register.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SolutionContext implements Serializable {
	private static final long serialVersionUID = -3176208434196950282L;

	private String solutionId;
	private String machineId;
	private TenantContext tenantContext = new TenantContext();
	private String[] coreEventListeners;
	private String[] componentEventListeners;
	private String[] evalEventListeners;

	public String getSolutionId() {
		return solutionId;
	}

	public void setSolutionId(String solutionId) {
		this.solutionId = solutionId;
	}

	public String getMachineId() {
		return machineId;
	}

	public void setMachineId(String machineId) {
		this.machineId = machineId;
	}

	public TenantContext getTenantContext() {
		return tenantContext;
	}

	public void setTenantContext(TenantContext tenantContext) {
		this.tenantContext = tenantContext;
	}

	public String[] getCoreEventListeners() {
		return coreEventListeners;
	}

	public void setCoreEventListeners(String[] coreEventListeners) {
		this.coreEventListeners = coreEventListeners;
	}

	public String[] getComponentEventListeners() {
		return componentEventListeners;
	}

	public void setComponentEventListeners(String[] componentEventListeners) {
		this.componentEventListeners = componentEventListeners;
	}

	public String[] getEvalEventListeners() {
		return evalEventListeners;
	}

	public void setEvalEventListeners(String[] evalEventListeners) {
		this.evalEventListeners = evalEventListeners;
	}

	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((solutionId == null) ? 0 : solutionId.hashCode());
		result = prime * result + ((machineId == null) ? 0 : machineId.hashCode());
		result = prime * result + ((tenantContext == null) ? 0 : tenantContext.hashCode());
		result = prime * result + Arrays.hashCode(coreEventListeners);
		result = prime * result + Arrays.hashCode(componentEventListeners);
		result = prime * result + Arrays.hashCode(evalEventListeners);
		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof SolutionContext))
			return false;
		SolutionContext other = (SolutionContext) obj;
		if (solutionId == null) {
			if (other.solutionId != null)
				return false;
		} else if (!solutionId.equals(other.solutionId))
			return false;
		if (machineId == null) {
			if (other.machineId != null)
				return false;
		} else if (!machineId.equals(other.machineId))
			return false;
		if (tenantContext == null) {
			if (other.tenantContext != null)
				return false;
		} else if (!tenantContext.equals(other.tenantContext))
			return false;
		return Arrays.equals(coreEventListeners, other.coreEventListeners)
				&& Arrays.equals(componentEventListeners, other.componentEventListeners)
				&& Arrays.equals(evalEventListeners, other.evalEventListeners);
	}
}
