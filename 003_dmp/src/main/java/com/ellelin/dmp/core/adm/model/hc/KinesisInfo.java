package com.ellelin.dmp.core.adm.model.hc;

/**
 * Resource entry with no fields of its own; toString prefixes "KinesisInfo{}".
 */
public class KinesisInfo extends ResourceInfo {

    @Override
    public String toString() {
        return "KinesisInfo{} " + super.toString();
    }
}
