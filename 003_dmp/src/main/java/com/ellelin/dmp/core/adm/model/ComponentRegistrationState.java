package com.ellelin.dmp.core.adm.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Registration lifecycle states; each constant maps to a JSON string equal to its name.
 */
public enum ComponentRegistrationState {
	@JsonProperty("EXCEPTION")
    EXCEPTION("EXCEPTION"),
	@JsonProperty("REGISTERING")
    REGISTERING("REGISTERING"),
	@JsonProperty("REGISTERED")
    REGISTERED("REGISTERED"),
	@JsonProperty("UNREGISTERED")
    UNREGISTERED("UNREGISTERED"),
	@JsonProperty("UNKNOWN")
    UNKNOWN("UNKNOWN");

    private String value;

    ComponentRegistrationState(String v) {
        value = v;
    }
    
    public String getValue() {
        return value;
    }
    /**
     * valueOf is case-sensitive, so "registered", a null value, or any unmatched string yields
     * UNKNOWN instead of an exception.
     */
    public static ComponentRegistrationState create(String value) {
    	try {
        	return valueOf(value);
    	} catch (Exception e) {
        	return UNKNOWN;
    	}
    }
 }
