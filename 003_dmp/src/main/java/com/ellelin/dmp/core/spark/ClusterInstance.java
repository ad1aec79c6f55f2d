package com.ellelin.dmp.core.spark;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * The cluster, and the Spark context on it, that a job run used.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ClusterInstance implements Serializable {

	private static final long serialVersionUID = -806052480405386218L;

	private String clusterId;
	private String sparkContextId;

	@JsonProperty("cluster_id")
	public String getClusterId() {
		return clusterId;
	}

	public void setClusterId(String clusterId) {
		this.clusterId = clusterId;
	}

	@JsonProperty("spark_context_id")
	public String getSparkContextId() {
		return sparkContextId;
	}

	public void setSparkContextId(String sparkContextId) {
		this.sparkContextId = sparkContextId;
	}
}
