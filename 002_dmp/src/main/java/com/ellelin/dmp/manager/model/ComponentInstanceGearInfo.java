/*
 * Mutable bean describing one gear of a component instance: the instance id, two gear ids,
 * availability zone, proxy HTTP URL and port, free-form gear data, state, a proxy URL and a
 * primary flag. The three-argument constructor fills only the instance id and the two gear ids
 * through their setters, and the other fields stay unset. equals and hashCode cover all ten
 * fields, so changing any field after the object is placed in a hash-based collection means it can
 * no longer be found there. toString lists every field in declaration order.
 */
package com.ellelin.dmp.manager.model;

public class ComponentInstanceGearInfo {

	private String componentInstanceId;
	private String gearUID;
	private String gearUUID;
	private String gearAvailabilityZone;
	private String gearProxyHTTPURL;
	private String gearProxyHTTPPort;
	private String gearData;
	private String state;
	private String proxyURL;
	/**
	 * A new gear counts as primary unless setPrimaryGear(false) is called; neither constructor
	 * changes this.
	 */
	private boolean primaryGear = true;
	
	
	public ComponentInstanceGearInfo() {
	}
	
	/**
	 * Arguments are ordered instance id, uid, uuid; the two gear ids are both plain strings, so
	 * swapping them still compiles.
	 */
	public ComponentInstanceGearInfo(String componentInstanceId, String uid, String uuid)
	{
		setComponentInstanceId(componentInstanceId);
		setGearUid(uid);
		setGearUuid(uuid);
	}

	public String getComponentInstanceId() {
		return componentInstanceId;
	}

	public void setComponentInstanceId(String componentInstanceId) {
		this.componentInstanceId = componentInstanceId;
	}

	/**
	 * The accessors spell these properties gearUid and gearUuid, unlike getGearUUID on
	 * ComponentInstanceGearProxyInfo, so names that tools derive from accessors differ between the
	 * two classes.
	 */
	public String getGearUid() {
		return gearUID;
	}

	public void setGearUid(String uid) {
		this.gearUID = uid;
	}

	public String getGearUuid() {
		return gearUUID;
	}

	public void setGearUuid(String uuid) {
		this.gearUUID = uuid;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public boolean isPrimaryGear() {
		return primaryGear;
	}

	public void setPrimaryGear(boolean primaryGear) {
		this.primaryGear = primaryGear;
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

	public String getGearAvailabilityZone() {
		return gearAvailabilityZone;
	}

	public void setGearAvailabilityZone(String gearAvabilityZone) {
		this.gearAvailabilityZone = gearAvabilityZone;
	}

	public String getGearData() {
		return gearData;
	}

	public void setGearData(String gearData) {
		this.gearData = gearData;
	}


	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		// The same 31-based fold as the other models, over the fields in alphabetical order and
		// wrapping in int arithmetic; equals checks them in that same order.
		result = prime * result + ((componentInstanceId == null) ? 0 : componentInstanceId.hashCode());
		result = prime * result + ((gearAvailabilityZone == null) ? 0 : gearAvailabilityZone.hashCode());
		result = prime * result + ((gearData == null) ? 0 : gearData.hashCode());
		result = prime * result + ((gearProxyHTTPPort == null) ? 0 : gearProxyHTTPPort.hashCode());
		result = prime * result + ((gearProxyHTTPURL == null) ? 0 : gearProxyHTTPURL.hashCode());
		result = prime * result + ((gearUID == null) ? 0 : gearUID.hashCode());
		result = prime * result + ((gearUUID == null) ? 0 : gearUUID.hashCode());
		// The boolean adds 1231 when true and 1237 when false, the same values Boolean.hashCode
		// uses.
		result = prime * result + (primaryGear ? 1231 : 1237);
		result = prime * result + ((proxyURL == null) ? 0 : proxyURL.hashCode());
		result = prime * result + ((state == null) ? 0 : state.hashCode());
		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Uses instanceof; because equals and hashCode are final, any subclass shares this
		// comparison, and a subclass instance equals a plain one with the same field values.
		if (!(obj instanceof ComponentInstanceGearInfo))
			return false;
		ComponentInstanceGearInfo other = (ComponentInstanceGearInfo) obj;
		// Each String field is compared null-safe: two nulls match, null against a value does not,
		// and the first mismatch returns false.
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
		if (gearData == null) {
			if (other.gearData != null)
				return false;
		} else if (!gearData.equals(other.gearData))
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
		if (gearUID == null) {
			if (other.gearUID != null)
				return false;
		} else if (!gearUID.equals(other.gearUID))
			return false;
		if (gearUUID == null) {
			if (other.gearUUID != null)
				return false;
		} else if (!gearUUID.equals(other.gearUUID))
			return false;
		// The primary flag is a primitive, so it is compared directly.
		if (primaryGear != other.primaryGear)
			return false;
		if (proxyURL == null) {
			if (other.proxyURL != null)
				return false;
		} else if (!proxyURL.equals(other.proxyURL))
			return false;
		if (state == null) {
			if (other.state != null)
				return false;
		} else if (!state.equals(other.state))
			return false;
		return true;
	}

	@Override
	public String toString() {
		// A null field prints as the word null, because StringBuilder.append of a null String
		// writes it that way.
		StringBuilder builder = new StringBuilder();
		builder.append("ComponentInstanceGearInfo [componentInstanceId=");
		builder.append(componentInstanceId);
		builder.append(", gearUID=");
		builder.append(gearUID);
		builder.append(", gearUUID=");
		builder.append(gearUUID);
		builder.append(", gearAvailabilityZone=");
		builder.append(gearAvailabilityZone);
		builder.append(", gearProxyHTTPURL=");
		builder.append(gearProxyHTTPURL);
		builder.append(", gearProxyHTTPPort=");
		builder.append(gearProxyHTTPPort);
		builder.append(", gearData=");
		builder.append(gearData);
		builder.append(", state=");
		builder.append(state);
		builder.append(", proxyURL=");
		builder.append(proxyURL);
		builder.append(", primaryGear=");
		builder.append(primaryGear);
		builder.append("]");
		return builder.toString();
	}
    
	
}
