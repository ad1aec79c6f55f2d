/*
 * Lists the overall statuses of an extract, each carrying its own name as its value and as its
 * JSON name.
 */
package com.ellelin.dmp.core.adm.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public enum ExtractStatus {
    @JsonProperty(value = "QUEUED") QUEUED("QUEUED"), @JsonProperty(value = "RUNNING") RUNNING("RUNNING"), @JsonProperty(
            value = "SUCCEEDED") SUCCEEDED("SUCCEEDED"), @JsonProperty(value = "FAILED") FAILED("FAILED"), @JsonProperty(
            value = "CANCELLED") CANCELLED("CANCELLED"), @JsonProperty(value = "UNKNOWN") UNKNOWN("UNKNOWN");

    private String value;

    ExtractStatus(String v) {
        this.value = v;
    }

    public String getValue() {
        return this.value;
    }

    public static ExtractStatus create(String value) {
        try {
            // valueOf throws on null or on a name that does not match exactly; both are caught, so
            // "succeeded" or null yields UNKNOWN.
            return valueOf(value);
        } catch (Exception e) {
            return UNKNOWN;
        }
    }
}
