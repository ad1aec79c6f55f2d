/*
 * Holds one component's registration: its component and solution IDs, a logging flag that defaults
 * to true, and a list of per-environment ComponentRegistrationInfo entries. The list is exchanged
 * in JSON under the name componentInfo, and unknown JSON properties are ignored. safeCopy builds a
 * sanitized copy, and findComponentInfo picks the entry for a given environment.
 */
package com.ellelin.dmp.core.adm.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ellelin.dmp.security.TextValidator;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ComponentRegistrationConfig {

    private String componentId;
    private String solutionId;
    private Boolean loggingEnabled = true;

    /**
     * Starts empty, so a new object, or one deserialized without componentInfo, has a list to add
     * to. The setter can still replace it with null.
     */
    private List<ComponentRegistrationInfo> componentInfoList = new ArrayList<>();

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

    @JsonProperty("componentInfo")
    public List<ComponentRegistrationInfo> getComponentInfoList() {
        return componentInfoList;
    }

    @JsonProperty("componentInfo")
    public void setComponentInfoList(List<ComponentRegistrationInfo> componentInfoList) {
        this.componentInfoList = componentInfoList;
    }

    /**
     * Strings pass through TextValidator.sanitize, the logging flag is copied as is, and each
     * entry is copied through its own safeCopy. When the source list is null, the copy keeps its
     * default empty list instead.
     */
    public ComponentRegistrationConfig safeCopy() {
        ComponentRegistrationConfig infos = new ComponentRegistrationConfig();
        infos.setComponentId(TextValidator.sanitize(getComponentId()));
        infos.setSolutionId(TextValidator.sanitize(getSolutionId()));
        infos.setLoggingEnabled(getLoggingEnabled());
        if (getComponentInfoList() != null) {
            infos.setComponentInfoList(new ArrayList<>());
            for (ComponentRegistrationInfo c : getComponentInfoList())
                infos.getComponentInfoList().add(c.safeCopy());
        }
        return infos;
    }

    /**
     * Returns the first entry whose environment matches while ignoring case, so "prod" finds an
     * entry with env "PROD". A null env, or no match, gives null.
     */
    public ComponentRegistrationInfo findComponentInfo(String env) {
        if (env == null)
            return null;

        for (ComponentRegistrationInfo info : componentInfoList) {
            if (env.equalsIgnoreCase(info.getEnv()))
                return info;
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ComponentRegistrationConfig that = (ComponentRegistrationConfig) o;
        // List equality depends on order, so two configs holding the same entries in a different
        // order are not equal.
        return Objects.equals(componentId, that.componentId) && Objects.equals(solutionId, that.solutionId) && Objects.equals(loggingEnabled, that.loggingEnabled) && Objects.equals(componentInfoList, that.componentInfoList);
    }

    @Override
    public int hashCode() {
        return Objects.hash(componentId, solutionId, loggingEnabled, componentInfoList);
    }

    @Override
    public String toString() {
        return "ComponentRegistrationConfig{" +
                "componentId='" + componentId + '\'' +
                ", solutionId='" + solutionId + '\'' +
                ", loggingEnabled=" + loggingEnabled +
                ", componentInfoList=" + componentInfoList +
                '}';
    }
}
