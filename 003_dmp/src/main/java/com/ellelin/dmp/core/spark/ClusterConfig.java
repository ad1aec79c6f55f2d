package com.ellelin.dmp.core.spark;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * The cluster a job runs on: Spark version, node types, workers (fixed or autoscaled), custom tags, and the DMP
 * profile and default properties of the cluster.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ClusterConfig implements Serializable {

	private static final long serialVersionUID = -5217180389512867345L;

	private String clusterName;
	private String sparkVersion;
	private String nodeTypeId;
	private String driverNodeTypeId;
	private int numWorkers;
	private AutoScale autoscale;
	private KeyValue[] customTags;
	private ClusterProfileType profile = ClusterProfileType.SMALL;
	private ClusterPropertiesClassifier clusterPropertiesClassifier;

	@JsonProperty("cluster_name")
	public String getClusterName() {
		return clusterName;
	}

	public void setClusterName(String clusterName) {
		this.clusterName = clusterName;
	}

	@JsonProperty("spark_version")
	public String getSparkVersion() {
		return sparkVersion;
	}

	public void setSparkVersion(String sparkVersion) {
		this.sparkVersion = sparkVersion;
	}

	@JsonProperty("node_type_id")
	public String getNodeTypeId() {
		return nodeTypeId;
	}

	public void setNodeTypeId(String nodeTypeId) {
		this.nodeTypeId = nodeTypeId;
	}

	@JsonProperty("driver_node_type_id")
	public String getDriverNodeTypeId() {
		return driverNodeTypeId;
	}

	public void setDriverNodeTypeId(String driverNodeTypeId) {
		this.driverNodeTypeId = driverNodeTypeId;
	}

	@JsonProperty("num_workers")
	public int getNumWorkers() {
		return numWorkers;
	}

	public void setNumWorkers(int numWorkers) {
		this.numWorkers = numWorkers;
	}

	@JsonProperty("autoscale")
	public AutoScale getAutoscale() {
		return autoscale;
	}

	public void setAutoscale(AutoScale autoscale) {
		this.autoscale = autoscale;
	}

	@JsonProperty("custom_tags")
	public KeyValue[] getCustomTags() {
		return customTags;
	}

	public void setCustomTags(KeyValue[] customTags) {
		this.customTags = customTags;
	}

	public ClusterProfileType getProfile() {
		return profile;
	}

	public void setProfile(ClusterProfileType profile) {
		this.profile = profile;
	}

	public ClusterPropertiesClassifier getClusterPropertiesClassifier() {
		return clusterPropertiesClassifier;
	}

	public void setClusterPropertiesClassifier(ClusterPropertiesClassifier clusterPropertiesClassifier) {
		this.clusterPropertiesClassifier = clusterPropertiesClassifier;
	}
}
