package com.ellelin.dmp.core.adm.model.hc;

/**
 * Resource entry with no fields of its own; toString prefixes "TenantInfo{}".
 */
public class TenantInfo extends ResourceInfo {

    @Override
    public String toString() {
        return "TenantInfo{} " + super.toString();
    }
}
