package com.ellelin.dmp.component.descriptor;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * How a component instance is deployed: the environment variables its container gets (see DMPComponentLCMFilter).
 */
public class DeploymentDescriptor extends DescriptorElementBase {

	private Map<String, String> variables = new HashMap<>();

	public Map<String, String> getVariables() {
		return variables;
	}

	public void setVariables(Map<String, String> variables) {
		this.variables = variables;
	}

	@Override
	public int hashCode() {
		return 31 * super.hashCode() + ((variables == null) ? 0 : variables.hashCode());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (!(obj instanceof DeploymentDescriptor))
			return false;
		DeploymentDescriptor other = (DeploymentDescriptor) obj;
		if (!other.canEqual(this))
			return false;
		return Objects.equals(variables, other.variables);
	}

	@Override
	public boolean canEqual(Object other) {
		return (other instanceof DeploymentDescriptor);
	}
}
