/*
 * Request model that adds a component, engine, component and deployment descriptors, and a rev
 * string to the container's instance and gear list. Every new request gets a random UUID as its
 * rev, so two requests built separately differ in equals and hashCode until their rev values are
 * made to match. The engine descriptor setter is bound to DescriptorElementDeserializer for JSON
 * input. equals and hashCode are final and build on the container versions, so the inherited
 * fields are compared first.
 */
package com.ellelin.dmp.manager.model;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.ellelin.dmp.component.descriptor.ComponentDescriptor;
import com.ellelin.dmp.component.descriptor.DeploymentDescriptor;
import com.ellelin.dmp.component.descriptor.DescriptorElementDeserializer;
import com.ellelin.dmp.component.descriptor.EngineDescriptor;

import java.util.UUID;

public class ComponentContainerServiceRequest extends ComponentContainer {

	private Component component;
	private EngineDescriptor engineDescriptor;
	private ComponentDescriptor componentDescriptor;
	private DeploymentDescriptor deploymentDescriptor;
	private String rev;

	public ComponentContainerServiceRequest() {
		// When Jackson binds JSON through this constructor and the JSON has no rev field, this
		// random value is the one that stays.
		rev = UUID.randomUUID().toString();
	}

	public void setComponent(Component component) {
		this.component = component;
	}

	public Component getComponent() {
		return component;
	}

	/**
	 * Jackson reads this property with DescriptorElementDeserializer instead of its default
	 * binding for EngineDescriptor.
	 */
	@JsonDeserialize(using = DescriptorElementDeserializer.class)
	public void setEngineDescriptor(EngineDescriptor descriptor) {
		this.engineDescriptor = descriptor;
	}

	public EngineDescriptor getEngineDescriptor() {
		return this.engineDescriptor;
	}

	public DeploymentDescriptor getDeploymentDescriptor() {
		return deploymentDescriptor;
	}

	public void setDeploymentDescriptor(DeploymentDescriptor descriptor) {
		this.deploymentDescriptor = descriptor;
	}

	public String getRev() {
		return rev;
	}

	public void setRev(String rev) {
		this.rev = rev;
	}

	public void setComponentDescriptor(ComponentDescriptor componentDescriptor) {
		this.componentDescriptor = componentDescriptor;
	}

	public ComponentDescriptor getComponentDescriptor() {
		return componentDescriptor;
	}

	
	
	@Override
	public final int hashCode() {
		final int prime = 31;
		// Seeded with the container hash so the inherited fields count; with everything null the
		// seed is 961, and each of the five fields below multiplies by 31, wrapping in int
		// arithmetic.
		int result = super.hashCode();
		result = prime * result + ((component == null) ? 0 : component.hashCode());
		result = prime * result + ((componentDescriptor == null) ? 0 : componentDescriptor.hashCode());
		result = prime * result + ((deploymentDescriptor == null) ? 0 : deploymentDescriptor.hashCode());
		result = prime * result + ((engineDescriptor == null) ? 0 : engineDescriptor.hashCode());
		result = prime * result + ((rev == null) ? 0 : rev.hashCode());
		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		// super.equals already rejects null, non-containers and objects whose canEqual refuses
		// this, and it compares componentInstance and gearUUIDs.
		if (!super.equals(obj)) {
			return false;
		}
		if (!(obj instanceof ComponentContainerServiceRequest)) {
			return false;
		}
		ComponentContainerServiceRequest other = (ComponentContainerServiceRequest) obj;

		if (!other.canEqual(this)) {
			return false;
		}

		// Each remaining field is compared null-safe: two nulls match, and null against a value
		// does not.
		if (component == null) {
			if (other.component != null) {
				return false;
			}
		} else if (!component.equals(other.component)) {
			return false;
		}

		if (componentDescriptor == null) {
			if (other.componentDescriptor != null) {
				return false;
			}
		} else if (!componentDescriptor.equals(other.componentDescriptor)) {
			return false;
		}

		if (deploymentDescriptor == null) {
			if (other.deploymentDescriptor != null) {
				return false;
			}
		} else if (!deploymentDescriptor.equals(other.deploymentDescriptor)) {
			return false;
		}

		if (engineDescriptor == null) {
			if (other.engineDescriptor != null) {
				return false;
			}
		} else if (!engineDescriptor.equals(other.engineDescriptor)) {
			return false;
		}

		if (rev == null) {
			if (other.rev != null) {
				return false;
			}
		} else if (!rev.equals(other.rev)) {
			return false;
		}
		return true;
	}

	@Override
	public boolean canEqual(Object other) {
		return (other instanceof ComponentContainerServiceRequest);
	}
}
