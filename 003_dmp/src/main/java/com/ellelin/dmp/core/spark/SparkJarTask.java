package com.ellelin.dmp.core.spark;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * The Spark jar a job runs: the jar, its main class and the parameters passed to it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SparkJarTask implements Serializable {

	private static final long serialVersionUID = -2120426460385771958L;

	private String jarUri;
	private String mainClassName;
	private List<String> parameters;

	@JsonProperty("jar_uri")
	public String getJarUri() {
		return jarUri;
	}

	public void setJarUri(String jarUri) {
		this.jarUri = jarUri;
	}

	@JsonProperty("main_class_name")
	public String getMainClassName() {
		return mainClassName;
	}

	public void setMainClassName(String mainClassName) {
		this.mainClassName = mainClassName;
	}

	@JsonProperty("parameters")
	public List<String> getParameters() {
		return parameters;
	}

	public void setParameters(List<String> parameters) {
		this.parameters = parameters;
	}
}
