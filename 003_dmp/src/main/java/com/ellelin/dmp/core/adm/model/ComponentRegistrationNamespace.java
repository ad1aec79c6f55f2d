package com.ellelin.dmp.core.adm.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ellelin.dmp.security.TextValidator;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A holder of component registration information.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ComponentRegistrationNamespace {
    private String componentId;
    private String namespaceId;
    private String namespaceName;
    private List<ComponentRegistrationInfo> componentInfoList = new ArrayList<ComponentRegistrationInfo>();

    /**
     * Returns the component id.
     *
     * @return the component id
     */
    public String getComponentId() {
        return componentId;
    }

    /**
     * Sets the component id.
     *
     * @param id the component id to set
     */
    public void setComponentId(String id) {
        this.componentId = id;
    }

    /**
     * Returns the namespace id.
     *
     * @return the namespace id
     */
    public String getNamespaceId() {
        return namespaceId;
    }

    /**
     * Sets the namespace id.
     *
     * @param namespaceId the namespace id to set
     */
    public void setNamespaceId(String namespaceId) {
        this.namespaceId = namespaceId;
    }

    /**
     * Returns the namespace name.
     *
     * @return the namespace name
     */
    public String getNamespaceName() {
        return namespaceName;
    }

    /**
     * Sets the namespace name.
     *
     * @param namespaceName the namespace name to set
     */
    public void setNamespaceName(String namespaceName) {
        this.namespaceName = namespaceName;
    }

    /**
     * Returns the component/environment registration information list.
     *
     * @return The component/environment registration information list.
     */
    @JsonProperty("componentInfo")
    public List<ComponentRegistrationInfo> getComponentInfoList() {
        // The JSON name is "componentInfo" for both reading and writing. Renaming the Java
        // property does not change the wire format.
        return componentInfoList;
    }

    /**
     * Sets the component/environment registration information list.
     *
     * @param componentInfoList The component/environment registration information list.
     */
    @JsonProperty("componentInfo")
    public void setComponentInfoList(List<ComponentRegistrationInfo> componentInfoList) {
        this.componentInfoList = componentInfoList;
    }

    /**
     * Gets a sanitized copy of this namespace.
     *
     * @return a copy of this namespace
     */
    public ComponentRegistrationNamespace safeCopy() {
        // Each entry goes through ComponentRegistrationInfo.safeCopy, so that method's env check
        // and sanitizing apply to every entry in the list.
        ComponentRegistrationNamespace namespace = new ComponentRegistrationNamespace();

        namespace.setComponentId(TextValidator.sanitize(getComponentId()));
        namespace.setNamespaceId(TextValidator.sanitize(getNamespaceId()));
        namespace.setNamespaceName(TextValidator.sanitize(getNamespaceName()));

        // A null source list leaves the copy's default empty list, so the copy never has a null
        // list.
        if (getComponentInfoList() != null) {
            namespace.setComponentInfoList(new ArrayList<ComponentRegistrationInfo>());
            for (ComponentRegistrationInfo c : getComponentInfoList()) {
                namespace.getComponentInfoList().add(c.safeCopy());
            }
        }

        return namespace;
    }

    /**
     * Scans the component info list and returns the ComponentRegistrationInfo for the given
     * environment. If not found, returns null.
     *
     * @param env The environment.
     * @return The component registration info.
     */
     public ComponentRegistrationInfo findComponentInfo(String env) {
         // A null env returns null. Matching ignores case, and an entry with a null env simply
         // does not match. The first match wins.
         if (env == null) {
             return null;
         } else {
             for (ComponentRegistrationInfo info: componentInfoList) {
                 if (env.equalsIgnoreCase(info.getEnv())) {
                     return info;
                 }
             }
         }
         return null;
     }

    /**
     * Returns true if all attributes of this registration namespace object equal those of another such object.
     *
     * @param o The other namespace object.
     * @return True if equal, false otherwise.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ComponentRegistrationNamespace that = (ComponentRegistrationNamespace) o;
        // Compares the same four fields that hashCode uses.
        return Objects.equals(componentId, that.componentId) &&
                Objects.equals(namespaceId, that.namespaceId) &&
                Objects.equals(namespaceName, that.namespaceName) &&
                Objects.equals(componentInfoList, that.componentInfoList);
    }

    /**
     * Hash code.
     *
     * @return the int
     */
    @Override
    public int hashCode() {
        return Objects.hash(componentId, namespaceId, namespaceName, componentInfoList);
    }

    /**
     * Retrieves a string representation of this namespace.
     *
     * @return the string
     */
    @Override
    public String toString() {
        return "ComponentRegistrationNamespace{" +
                "componentId='" + componentId + '\'' +
                ", namespaceId='" + namespaceId + '\'' +
                ", namespaceName='" + namespaceName + '\'' +
                ", componentInfoList=" + componentInfoList +
                '}';
    }
}
