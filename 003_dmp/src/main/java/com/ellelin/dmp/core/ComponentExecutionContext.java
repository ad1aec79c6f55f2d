package com.ellelin.dmp.core;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Names of the solution, component and component prototype a component instance executes for, as the DMP manager
 * returns them, and the version of the component.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ComponentExecutionContext implements Serializable {
	private static final long serialVersionUID = 5043377850290425136L;

	private String version;
	private String solutionName;
	private String componentName;
	private String componentPrototypeName;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getSolutionName() {
		return solutionName;
	}

	public void setSolutionName(String solutionName) {
		this.solutionName = solutionName;
	}

	public String getComponentName() {
		return componentName;
	}

	public void setComponentName(String componentName) {
		this.componentName = componentName;
	}

	public String getComponentPrototypeName() {
		return componentPrototypeName;
	}

	public void setComponentPrototypeName(String componentPrototypeName) {
		this.componentPrototypeName = componentPrototypeName;
	}
}
