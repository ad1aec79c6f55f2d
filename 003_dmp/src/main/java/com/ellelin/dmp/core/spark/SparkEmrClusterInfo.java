/*
 * Plain serializable bean holding tenant, solution and cluster-config ids, a transformed template
 * string and a ClusterType. Unknown JSON keys are ignored. With no serialVersionUID declared, the
 * JVM derives one from the class shape, so changing the fields changes the stream version.
 */
package com.ellelin.dmp.core.spark;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * I represent a spark Cluster Info.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SparkEmrClusterInfo implements Serializable {

	
	private String tenantId;
	private String solutionId;
	private String clusterConfigId;
    private String transformedCfn;
    private ClusterType clusterType;   
	
	/**
	 * Jackson uses this no-argument constructor to create the instance before calling setters. It
	 * stays available even if other constructors are added.
	 */
	public SparkEmrClusterInfo() {
	}



	public String getTenantId() {
		return tenantId;
	}



	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}



	public String getSolutionId() {
		return solutionId;
	}



	public void setSolutionId(String solutionId) {
		this.solutionId = solutionId;
	}



	public String getClusterConfigId() {
		return clusterConfigId;
	}



	public void setClusterConfigId(String clusterConfigId) {
		this.clusterConfigId = clusterConfigId;
	}



	public String getTransformedCfn() {
		return transformedCfn;
	}



	public void setTransformedCfn(String transformedCfn) {
		this.transformedCfn = transformedCfn;
	}



	public ClusterType getClusterType() {
		return clusterType;
	}



	public void setClusterType(ClusterType clusterType) {
		this.clusterType = clusterType;
	}


}
