package com.ellelin.dmp.functions.descriptor;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The new name and description of a function.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UpdateFunctionRequest {

    private String name;

    private String description;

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
