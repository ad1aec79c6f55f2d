package com.ellelin.dmp.core.spark;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Map;

/**
 * Default properties of a cluster under one classification (e.g. spark-defaults); each property becomes spark-submit
 * arguments (see CloudWatchParamsHelper).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ClusterPropertiesClassifier implements Serializable {

	private static final long serialVersionUID = 6412302925316400384L;

	private String classification;
	private Map<String, String> properties;

	public String getClassification() {
		return classification;
	}

	public void setClassification(String classification) {
		this.classification = classification;
	}

	public Map<String, String> getProperties() {
		return properties;
	}

	public void setProperties(Map<String, String> properties) {
		this.properties = properties;
	}
}
