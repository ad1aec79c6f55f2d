/*
 * Lists the states of an extract's result location, each carrying its own name as its value and as
 * its JSON name.
 */
package com.ellelin.dmp.core.adm.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public enum ExtractAuditInfoResultLocationState {
    @JsonProperty(value = "EXCEPTION") EXCEPTION("EXCEPTION"),
    @JsonProperty(value = "PENDING") PENDING("PENDING"),
    @JsonProperty(value = "CREATED") CREATED("CREATED"),
    @JsonProperty(value = "DELETED") DELETED("DELETED"),
    @JsonProperty(value = "UNKNOWN") UNKNOWN("UNKNOWN");

    private final String value;

    ExtractAuditInfoResultLocationState(String v) {
        value = v;
    }

    public String getValue() {
        return value;
    }

    public static ExtractAuditInfoResultLocationState create(String value) {
        // valueOf throws on null or on a name that does not match exactly; both are caught and
        // turned into UNKNOWN, so "created" yields UNKNOWN.
        try {
            return valueOf(value);
        } catch (Exception e) {
            return UNKNOWN;
        }
    }
}
