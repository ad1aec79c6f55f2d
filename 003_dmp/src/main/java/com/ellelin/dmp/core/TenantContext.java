package com.ellelin.dmp.core;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * The tenant a solution runs for: the organization id and its top-level tenant id.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TenantContext implements Serializable {
	private static final long serialVersionUID = 2590744117468370131L;

	private String tenantId;
	private String organizationId;

	public TenantContext() {
	}

	public TenantContext(String tenantId, String organizationId) {
		this.tenantId = tenantId;
		this.organizationId = organizationId;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getOrganizationId() {
		return organizationId;
	}

	public void setOrganizationId(String organizationId) {
		this.organizationId = organizationId;
	}

	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((tenantId == null) ? 0 : tenantId.hashCode());
		result = prime * result + ((organizationId == null) ? 0 : organizationId.hashCode());
		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof TenantContext))
			return false;
		TenantContext other = (TenantContext) obj;
		if (tenantId == null) {
			if (other.tenantId != null)
				return false;
		} else if (!tenantId.equals(other.tenantId))
			return false;
		if (organizationId == null) {
			if (other.organizationId != null)
				return false;
		} else if (!organizationId.equals(other.organizationId))
			return false;
		return true;
	}
}
