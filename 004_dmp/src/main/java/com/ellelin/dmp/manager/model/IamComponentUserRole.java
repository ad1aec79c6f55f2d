/*
 * Lists the fixed IAM component role names as an enum whose constants each carry their own name as
 * a string value, and maps incoming role strings back to those constants.
 */
package com.ellelin.dmp.manager.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * <ul>
 * Fixed role names in the IAM component.
 * <li>COMPONENT_SELF: IAM COMPONENT_SELF token holder.</li>
 * <li>COMPONENT_ADMIN.</li>
 * <li>COMPONENT_CONFIGURER.</li>
 * <li>COMPONENT_APPROVER.</li>
 * <li>COMPONENT_DEPLOYER.</li>
 * <li>COMPONENT_USER.</li>
 * <li>COMPONENT_CLIENT.</li>
 * </ul>
 * 
 */
public enum IamComponentUserRole {
    @JsonProperty
	COMPONENT_SELF("COMPONENT_SELF"),

    @JsonProperty
	COMPONENT_ADMIN("COMPONENT_ADMIN"),

    @JsonProperty
	COMPONENT_CONFIGURER("COMPONENT_CONFIGURER"),

    @JsonProperty
	COMPONENT_APPROVER("COMPONENT_APPROVER"),

    @JsonProperty
	COMPONENT_DEPLOYER("COMPONENT_DEPLOYER"),
    
    @JsonProperty
    COMPONENT_USER("COMPONENT_USER"),
    
    @JsonProperty
    COMPONENT_CLIENT("COMPONENT_CLIENT");

	
    private String _value;
	
    IamComponentUserRole(String value) {
	this._value = value;
    }

    public String getValue() {
	return _value;
    }

    /**
     * Compares with equals, so matching is exact and case-sensitive: create("COMPONENT_ADMIN")
     * gives COMPONENT_ADMIN, while "component_admin", an unknown name or null each give null
     * rather than an exception.
     */
    public static IamComponentUserRole create(String roleName) {

	IamComponentUserRole result = null;
	if (roleName == null) {
	    return null;
	} else if (roleName.equals(COMPONENT_SELF.getValue())) {
	    result = COMPONENT_SELF;
	} else if (roleName.equals(COMPONENT_ADMIN.getValue())) {
	    result = COMPONENT_ADMIN;
	} else if (roleName.equals(COMPONENT_CONFIGURER.getValue())) {
	    result = COMPONENT_CONFIGURER;
	} else if (roleName.equals(COMPONENT_APPROVER.getValue())) {
	    result = COMPONENT_APPROVER;
	} else if (roleName.equals(COMPONENT_DEPLOYER.getValue())) {
	    result = COMPONENT_DEPLOYER;
        } else if (roleName.equals(COMPONENT_USER.getValue())) {
	    result = COMPONENT_USER;
        } else if (roleName.equals(COMPONENT_CLIENT.getValue())) {
	    result = COMPONENT_CLIENT;
	}
	
	return result;
    }
}
