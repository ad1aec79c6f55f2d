/*
 * Per-tenant settings bean carrying the tenant id, instance profile and key identifiers, a demo
 * flag and a profile size for each cluster type. Unknown JSON keys are ignored. Every new instance
 * starts with all cluster types mapped to SMALL until a caller replaces or edits that map.
 */
package com.ellelin.dmp.core.spark;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SparkTenantConfig implements Serializable {
	
	public static final String SYSTEM_DEFAULT_TENANT_ID="SYSTEM";
	
	private static final long serialVersionUID = -5580399658888130879L;
	private String tenantId;
	private String instanceProfileArn;
	private String kmsKey;
	private boolean isDemo;
	
	/**
	 * Filled during field initialization, before any constructor body or Jackson setter runs, so
	 * an instance never starts with a null map.
	 */
	private Map<ClusterType, ClusterProfileType> profilesByClusterType = initProfiles();

	/**
	 * Creates a separate HashMap for each instance, so instances never share it. For N ClusterType
	 * constants it holds N entries, all SMALL.
	 */
	private Map<ClusterType, ClusterProfileType> initProfiles() {
		Map<ClusterType, ClusterProfileType> retValue = new HashMap<>();
		ClusterType[] types = ClusterType.values();
		if(types!=null) {
			for (ClusterType type : types) {
				retValue.put(type, ClusterProfileType.SMALL);
			}
		}
		return retValue;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	/**
	 * Returns the live map, so callers' changes alter this configuration directly.
	 */
	public Map<ClusterType, ClusterProfileType> getProfilesByClusterType() {
		return profilesByClusterType;
	}

	/**
	 * Replaces the map wholesale: defaults from initProfiles are not merged in, and a null
	 * argument leaves the field null.
	 */
	public void setProfilesByClusterType(Map<ClusterType, ClusterProfileType> profilesByClusterType) {
		this.profilesByClusterType = profilesByClusterType;
	}

	public String getInstanceProfileArn() {
		return instanceProfileArn;
	}

	public void setInstanceProfileArn(String instanceProfileArn) {
		this.instanceProfileArn = instanceProfileArn;
	}

	public String getKmsKey() {
		return kmsKey;
	}

	public void setKmsKey(String kmsKey) {
		this.kmsKey = kmsKey;
	}

	public boolean isDemo() {
		return isDemo;
	}

	public void setDemo(boolean isDemo) {
		this.isDemo = isDemo;
	}

	
	

}
