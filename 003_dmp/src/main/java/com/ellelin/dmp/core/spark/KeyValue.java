package com.ellelin.dmp.core.spark;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A key and its value, e.g. a custom tag of a cluster.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class KeyValue implements Serializable {

	private static final long serialVersionUID = 4630329771424585347L;

	private String key;
	private String value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
