package com.ellelin.dmp.core.adm.model.hc;

/**
 * Resource entry with no fields of its own; toString prefixes "GlueInfo{}".
 */
public class GlueInfo extends ResourceInfo {

    @Override
    public String toString() {
        return "GlueInfo{} " + super.toString();
    }
}
