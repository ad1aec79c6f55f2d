package com.ellelin.dmp.core.spark;

import java.io.Serializable;

/**
 * The size profile of a cluster.
 */
public enum ClusterProfileType implements Serializable {
	SMALL("SMALL"), MEDIUM("MEDIUM"), LARGE("LARGE");

	private String value;

	private ClusterProfileType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
