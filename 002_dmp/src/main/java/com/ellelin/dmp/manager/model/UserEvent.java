package com.ellelin.dmp.manager.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Changes to the users of a component; the value is the activity that a component user event reports.
 */
public enum UserEvent {
	@JsonProperty ADDED("Users added"),
	@JsonProperty REMOVED("Users removed");

	private String _value;

	UserEvent(String value) {
		_value = value;
	}

	public String getValue() {
		return _value;
	}
}
