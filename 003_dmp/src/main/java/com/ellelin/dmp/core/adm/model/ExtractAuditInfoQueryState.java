/*
 * Lists the lifecycle states of an extract's query, each carrying its own name as its value and as
 * its JSON name.
 */
package com.ellelin.dmp.core.adm.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public enum ExtractAuditInfoQueryState {
    @JsonProperty(value = "EXCEPTION") EXCEPTION("EXCEPTION"),
    @JsonProperty(value = "QUEUED") QUEUED("QUEUED"),
    @JsonProperty(value = "RUNNING") RUNNING("RUNNING"),
    @JsonProperty(value = "COMPLETED") COMPLETED("COMPLETED"),
    @JsonProperty(value = "FAILED") FAILED("FAILED"),
    @JsonProperty(value = "UNKNOWN") UNKNOWN("UNKNOWN");

    private final String value;

    ExtractAuditInfoQueryState(String v) {
        value = v;
    }

    public String getValue() {
        return value;
    }

    public static ExtractAuditInfoQueryState create(String value) {
        // valueOf is case-sensitive and throws on null or on an unmatched name; both are caught,
        // so "running" or null yields UNKNOWN.
        try {
            return valueOf(value);
        } catch (Exception e) {
            return UNKNOWN;
        }
    }

}
