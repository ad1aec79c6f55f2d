package com.ellelin.dmp.functions.descriptor;

import java.util.Map;
import java.util.Objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Describes a function of a function factory: its identity, the factory that made it, its URL
 * (relative to the component) and what it offers (configuration, interface push, artifact generation).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public class FunctionDescriptor {

    private String id;

    private String name;

    private String description;

    private String factory;

    private String url;

    private boolean configure;

    private boolean pushInterface;

    private boolean artifact;

    private boolean multipleArgs;

    private boolean multipleOutputs;

    @JsonProperty("interface")
    private String interfaceName;

    private String implementation;

    private Map<String, Object> options;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFactory() {
        return factory;
    }

    public void setFactory(String factory) {
        this.factory = factory;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isConfigure() {
        return configure;
    }

    public void setConfigure(boolean configure) {
        this.configure = configure;
    }

    public boolean isPushInterface() {
        return pushInterface;
    }

    public void setPushInterface(boolean pushInterface) {
        this.pushInterface = pushInterface;
    }

    public boolean isArtifact() {
        return artifact;
    }

    public void setArtifact(boolean artifact) {
        this.artifact = artifact;
    }

    public boolean isMultipleArgs() {
        return multipleArgs;
    }

    public void setMultipleArgs(boolean multipleArgs) {
        this.multipleArgs = multipleArgs;
    }

    public boolean isMultipleOutputs() {
        return multipleOutputs;
    }

    public void setMultipleOutputs(boolean multipleOutputs) {
        this.multipleOutputs = multipleOutputs;
    }

    @JsonProperty("interface")
    public String getInterface() {
        return interfaceName;
    }

    @JsonProperty("interface")
    public void setInterface(String interfaceName) {
        this.interfaceName = interfaceName;
    }

    public String getImplementation() {
        return implementation;
    }

    public void setImplementation(String implementation) {
        this.implementation = implementation;
    }

    public Map<String, Object> getOptions() {
        return options;
    }

    public void setOptions(Map<String, Object> options) {
        this.options = options;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name, description, factory, url, configure, pushInterface, artifact, multipleArgs,
                multipleOutputs, interfaceName, implementation, options);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof FunctionDescriptor))
            return false;
        FunctionDescriptor other = (FunctionDescriptor) obj;
        return Objects.equals(id, other.id) && Objects.equals(name, other.name)
                && Objects.equals(description, other.description) && Objects.equals(factory, other.factory)
                && Objects.equals(url, other.url) && configure == other.configure
                && pushInterface == other.pushInterface && artifact == other.artifact
                && multipleArgs == other.multipleArgs && multipleOutputs == other.multipleOutputs
                && Objects.equals(interfaceName, other.interfaceName)
                && Objects.equals(implementation, other.implementation) && Objects.equals(options, other.options);
    }
}
