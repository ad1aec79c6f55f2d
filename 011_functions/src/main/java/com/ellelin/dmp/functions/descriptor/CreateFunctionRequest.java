package com.ellelin.dmp.functions.descriptor;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Asks the function factory with the given id to create a function.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CreateFunctionRequest {

    private String factory;

    private String name;

    private String description;

    public String getFactory() {
        return factory;
    }

    public void setFactory(String factory) {
        this.factory = factory;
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
}
