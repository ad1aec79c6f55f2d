package com.ellelin.dmp.core.adm.model.hc;

/**
 * Resource entry with no fields of its own; toString prefixes "LambdaInfo{}".
 */
public class LambdaInfo extends ResourceInfo {

    @Override
    public String toString() {
        return "LambdaInfo{} " + super.toString();
    }
}
