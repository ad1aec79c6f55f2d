/*
 * Holds the same registration data as ComponentRegistrationConfig but groups the per-environment
 * entries by namespace, exchanged in JSON under the name namespace. One constructor turns a flat
 * config into namespace groups. toComponentRegistrationConfig flattens the groups back and drops
 * repeated entries. safeCopy builds a sanitized copy in the same way as the flat version.
 */
package com.ellelin.dmp.core.adm.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ellelin.dmp.security.TextValidator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ComponentRegistrationConfigV2 {

    private String componentId;
    private String solutionId;
    private Boolean loggingEnabled = true;

    /**
     * When the converting constructor fills this list, namespaces appear in the order their IDs
     * first occur in the flat list.
     */
    private List<ComponentRegistrationNamespace> componentNamespaceList = new ArrayList<>();

    public String getComponentId() {
        return componentId;
    }

    public void setComponentId(final String id) {
        this.componentId = id;
    }

    public String getSolutionId() {
        return solutionId;
    }

    public void setSolutionId(final String solutionId) {
        this.solutionId = solutionId;
    }

    public Boolean getLoggingEnabled() {
        return loggingEnabled;
    }

    public void setLoggingEnabled(final Boolean loggingEnabled) {
        this.loggingEnabled = loggingEnabled;
    }

    @JsonProperty("namespace")
    public List<ComponentRegistrationNamespace> getComponentNamespaceList() {
        return componentNamespaceList;
    }

    @JsonProperty("namespace")
    public void setComponentNamespaceList(List<ComponentRegistrationNamespace> componentNamespaceList) {
        this.componentNamespaceList = componentNamespaceList;
    }

    /**
     * Used by Jackson and by safeCopy, which fill the fields through setters.
     */
    public ComponentRegistrationConfigV2() {
    }

    /**
     * Groups the flat entries by namespace ID. For example, entries A (namespace 1), B (namespace
     * 2) and C (namespace 1) give namespace 1 holding A and C, then namespace 2 holding B. Each
     * group takes its component ID from the config and its name from the first endpoint of the
     * first entry seen for that ID.
     */
    public ComponentRegistrationConfigV2(ComponentRegistrationConfig config) {
        Map<String, ComponentRegistrationNamespace> namespaceMap = new HashMap<>();

        setComponentId(config.getComponentId());
        setSolutionId(config.getSolutionId());
        setLoggingEnabled(config.getLoggingEnabled());

        List < ComponentRegistrationInfo > infoList = config.getComponentInfoList();
        for (ComponentRegistrationInfo info: infoList) {
            // Entries with no endpoints are dropped, because a group's name is read from the first
            // endpoint and an empty list has none to read.
            if ((info.getEndpoints() == null) || (info.getEndpoints().isEmpty()))
                continue;

            // The map keeps one group object per namespace ID, so later entries with that ID join
            // the existing group. A null ID is a valid HashMap key, so entries with a null ID are
            // grouped together.
            ComponentRegistrationNamespace namespace = namespaceMap.get(info.getNamespaceId());
            if (namespace == null) {
                namespace = new ComponentRegistrationNamespace();
                namespace.setComponentId(config.getComponentId());
                namespace.setNamespaceId(info.getNamespaceId());
                namespace.setNamespaceName(info.getEndpoints().get(0).getNamespaceName());

                namespaceMap.put(info.getNamespaceId(), namespace);
                getComponentNamespaceList().add(namespace);
            }
            namespace.getComponentInfoList().add(info);
        }
    }

    public ComponentRegistrationConfigV2 safeCopy() {
        ComponentRegistrationConfigV2 infos = new ComponentRegistrationConfigV2();
        infos.setComponentId(TextValidator.sanitize(getComponentId()));
        infos.setSolutionId(TextValidator.sanitize(getSolutionId()));
        infos.setLoggingEnabled(getLoggingEnabled());
        if (getComponentNamespaceList() != null) {
            infos.setComponentNamespaceList(new ArrayList<>());
            for (ComponentRegistrationNamespace c : getComponentNamespaceList())
                infos.getComponentNamespaceList().add(c.safeCopy());
        }
        return infos;
    }

    /**
     * Entries are added as the same objects, not copies, and the order of the groups decides which
     * duplicate survives.
     */
    public ComponentRegistrationConfig toComponentRegistrationConfig() {
        Map<String, ComponentRegistrationInfo> componentInfoMap = new HashMap<>();
        ComponentRegistrationConfig config = new ComponentRegistrationConfig();

        config.setComponentId(getComponentId());
        config.setSolutionId(getSolutionId());
        config.setLoggingEnabled(getLoggingEnabled());

        for (ComponentRegistrationNamespace namespace: getComponentNamespaceList()) {
            for (ComponentRegistrationInfo infoV2: namespace.getComponentInfoList()) {
                // The key joins component ID, namespace ID and environment with hyphens, for
                // example c1-0-dev, and a null part appears as the text null. The first entry with
                // a given key wins and later ones are skipped.
                String primaryKey = infoV2.getComponentId() + "-" + infoV2.getNamespaceId() + "-" + infoV2.getEnv();
                ComponentRegistrationInfo info = componentInfoMap.get(primaryKey);
                if (info == null) {
                    config.getComponentInfoList().add(infoV2);
                    componentInfoMap.put(primaryKey, infoV2);
                }
            }
        }
        return config;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ComponentRegistrationConfigV2 that = (ComponentRegistrationConfigV2) o;
        return Objects.equals(componentId, that.componentId) && Objects.equals(solutionId, that.solutionId) && Objects.equals(loggingEnabled, that.loggingEnabled) && Objects.equals(componentNamespaceList, that.componentNamespaceList);
    }

    @Override
    public int hashCode() {
        return Objects.hash(componentId, solutionId, loggingEnabled, componentNamespaceList);
    }

    @Override
    public String toString() {
        return "ComponentRegistrationConfig{" +
                "componentId='" + componentId + '\'' +
                ", solutionId='" + solutionId + '\'' +
                ", loggingEnabled=" + loggingEnabled +
                ", componentNamespaceList=" + componentNamespaceList +
                '}';
    }
}
