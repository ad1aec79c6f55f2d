package com.ellelin.dmp.functions.descriptor;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The functions listed by a function factory.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FunctionsResponse {

    private List<FunctionDescriptor> functions = new ArrayList<>();

    public List<FunctionDescriptor> getFunctions() {
        return functions;
    }

    public void setFunctions(List<FunctionDescriptor> functions) {
        this.functions = functions;
    }
}
