package com.ellelin.dmp.functions.descriptor;

import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Describes the interface of a function: the Java interface it implements and the jars that hold it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FunctionInterfaceDescriptor {

    private String interfaceName;

    private List<String> jars;

    public String getInterfaceName() {
        return interfaceName;
    }

    public void setInterfaceName(String interfaceName) {
        this.interfaceName = interfaceName;
    }

    public List<String> getJars() {
        return jars;
    }

    public void setJars(List<String> jars) {
        this.jars = jars;
    }
}
