/*
 * Single-constant enum whose create lookup returns BLUE_GREEN only on an exact, case-sensitive
 * match of its value, and null for anything else, including null.
 */
package com.ellelin.dmp.manager.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public enum AlternateDeploymentType {

	@JsonProperty BLUE_GREEN("BLUE_GREEN");

	private String _value;

	private AlternateDeploymentType(String value) {
		_value = value;
	}

	public String getValue() {
		return _value;
	}

	public static AlternateDeploymentType create(String type) {
		if (BLUE_GREEN.getValue().equals(type))
			return BLUE_GREEN;
		return null;
	}
}
