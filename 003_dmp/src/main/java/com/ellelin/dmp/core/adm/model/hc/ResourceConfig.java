/*
 * Groups resource entries under one declared ResourceInfo subtype, which DMPInstanceInfo matches
 * exactly when extracting entries. Nothing here checks that the elements of the list are of the
 * declared type.
 */
package com.ellelin.dmp.core.adm.model.hc;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.ArrayList;
import java.util.List;

public class ResourceConfig {

    private Class<? extends ResourceInfo> resourceInfoClass;

    @JsonTypeInfo(use = JsonTypeInfo.Id.CLASS,
                  property = "@class")
    private List<ResourceInfo> resourceInfoList = new ArrayList<>();

    public Class<? extends ResourceInfo> getResourceInfoClass() {
        return resourceInfoClass;
    }

    public void setResourceInfoClass(Class<? extends ResourceInfo> resourceInfoClass) {
        this.resourceInfoClass = resourceInfoClass;
    }

    public List<ResourceInfo> getResourceInfoList() {
        return resourceInfoList;
    }

    public void setResourceInfoList(List<ResourceInfo> resourceInfoList) {
        this.resourceInfoList = resourceInfoList;
    }

    @Override
    public String toString() {
        return "ResourceConfig{" +
                "resourceInfoClass=" + resourceInfoClass +
                ", resourceInfoList=" + resourceInfoList +
                '}';
    }
}
