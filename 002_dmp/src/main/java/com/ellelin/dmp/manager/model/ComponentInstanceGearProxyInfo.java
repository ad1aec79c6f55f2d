/*
 * Mutable bean holding the routing data for one gear of a component instance: instance id, gear
 * UUID, availability zone, the gear's proxy HTTP URL and port, a proxy URL and a health-check
 * relative URL. It has only a no-argument constructor, so every field starts null and is filled
 * through setters. equals and hashCode are final and cover all seven String fields with the same
 * null-safe, 31-based pattern as ComponentInstanceGearInfo. Compared with that class, it has no
 * uid, data, state or primary flag, and it adds the health-check URL.
 */
package com.ellelin.dmp.manager.model;

public class ComponentInstanceGearProxyInfo {

	private String componentInstanceId;
	private String gearUUID;
	private String gearAvailabilityZone;
	private String gearProxyHTTPURL;
	private String gearProxyHTTPPort;
	private String proxyURL;
	private String healthCheckRelativeURL;

	public ComponentInstanceGearProxyInfo() {
	}

	public String getComponentInstanceId() {
		return componentInstanceId;
	}

	public void setComponentInstanceId(String componentInstanceId) {
		this.componentInstanceId = componentInstanceId;
	}

	public String getGearProxyHTTPURL() {
		return gearProxyHTTPURL;
	}

	public void setGearProxyHTTPURL(String gearProxyHTTPURL) {
		this.gearProxyHTTPURL = gearProxyHTTPURL;
	}

	public String getGearProxyHTTPPort() {
		return gearProxyHTTPPort;
	}

	public void setGearProxyHTTPPort(String gearProxyHTTPPort) {
		this.gearProxyHTTPPort = gearProxyHTTPPort;
	}

	public String getProxyURL() {
		return proxyURL;
	}

	public void setProxyURL(String proxyURL) {
		this.proxyURL = proxyURL;
	}
	
    public String getHealthCheckRelativeURL() {
		return healthCheckRelativeURL;
	}

	public void setHealthCheckRelativeURL(String healthCheckRelativeURL) {
		this.healthCheckRelativeURL = healthCheckRelativeURL;
	}

	/**
	 * The accessor is spelled getGearUUID, unlike getGearUuid on ComponentInstanceGearInfo, so
	 * property names derived from accessors differ between the two classes.
	 */
	public String getGearUUID() {
		return gearUUID;
	}

	public void setGearUUID(String gearUUID) {
		this.gearUUID = gearUUID;
	}

	public String getGearAvailabilityZone() {
		return gearAvailabilityZone;
	}

	public void setGearAvailabilityZone(String gearAvabilityZone) {
		this.gearAvailabilityZone = gearAvabilityZone;
	}

	@Override
	public final int hashCode() {
		// With every field null the result is 31 to the seventh power, 27512614111, which wraps in
		// int arithmetic to 1742810335.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((componentInstanceId == null) ? 0 : componentInstanceId.hashCode());
		result = prime * result + ((gearAvailabilityZone == null) ? 0 : gearAvailabilityZone.hashCode());
		result = prime * result + ((gearProxyHTTPPort == null) ? 0 : gearProxyHTTPPort.hashCode());
		result = prime * result + ((gearProxyHTTPURL == null) ? 0 : gearProxyHTTPURL.hashCode());
		result = prime * result + ((gearUUID == null) ? 0 : gearUUID.hashCode());
		result = prime * result + ((healthCheckRelativeURL == null) ? 0 : healthCheckRelativeURL.hashCode());
		result = prime * result + ((proxyURL == null) ? 0 : proxyURL.hashCode());
		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		// An identity shortcut comes first, then null and type checks, before any field is read.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Uses instanceof; with equals final, instances of any subclass are compared by these same
		// seven fields.
		if (!(obj instanceof ComponentInstanceGearProxyInfo))
			return false;
		ComponentInstanceGearProxyInfo other = (ComponentInstanceGearProxyInfo) obj;
		// Fields are checked in the same order as hashCode; any one difference, including null
		// against a value, makes the objects unequal.
		if (componentInstanceId == null) {
			if (other.componentInstanceId != null)
				return false;
		} else if (!componentInstanceId.equals(other.componentInstanceId))
			return false;
		if (gearAvailabilityZone == null) {
			if (other.gearAvailabilityZone != null)
				return false;
		} else if (!gearAvailabilityZone.equals(other.gearAvailabilityZone))
			return false;
		if (gearProxyHTTPPort == null) {
			if (other.gearProxyHTTPPort != null)
				return false;
		} else if (!gearProxyHTTPPort.equals(other.gearProxyHTTPPort))
			return false;
		if (gearProxyHTTPURL == null) {
			if (other.gearProxyHTTPURL != null)
				return false;
		} else if (!gearProxyHTTPURL.equals(other.gearProxyHTTPURL))
			return false;
		if (gearUUID == null) {
			if (other.gearUUID != null)
				return false;
		} else if (!gearUUID.equals(other.gearUUID))
			return false;
		if (healthCheckRelativeURL == null) {
			if (other.healthCheckRelativeURL != null)
				return false;
		} else if (!healthCheckRelativeURL.equals(other.healthCheckRelativeURL))
			return false;
		if (proxyURL == null) {
			if (other.proxyURL != null)
				return false;
		} else if (!proxyURL.equals(other.proxyURL))
			return false;
		return true;
	}
    

}
