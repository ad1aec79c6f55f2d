package com.ellelin.dmp.core.adm.model.hc;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Base of the resources a DMP instance reports (ADM, Glue, Kinesis, Lambda, tenant); the concrete class
 * travels in the "@class" property of ResourceConfig's list.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class ResourceInfo {

    @Override
    public String toString() {
        return "ResourceInfo{}";
    }
}
