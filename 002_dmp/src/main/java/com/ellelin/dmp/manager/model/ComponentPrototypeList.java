/*
 * Wraps a list of component prototypes so it can be passed as one object, equal to another wrapper
 * exactly when the lists are equal.
 */
package com.ellelin.dmp.manager.model;

import java.util.List;
import java.util.Objects;

public class ComponentPrototypeList {

	private List<ComponentPrototype> componentPrototypes;
	
	public ComponentPrototypeList() {
	}
	
	public ComponentPrototypeList(List<ComponentPrototype> componentPrototypes) {
		this.componentPrototypes = componentPrototypes;
	}

	public List<ComponentPrototype> getComponentPrototypes() {
		return componentPrototypes;
	}

	public void setComponentPrototypes(List<ComponentPrototype> componentPrototypes) {
		this.componentPrototypes = componentPrototypes;
	}

	@Override
	public final boolean equals(Object other) {
		if (this == other) return true;
		if (!(other instanceof ComponentPrototypeList)) return false;
		ComponentPrototypeList that = (ComponentPrototypeList) other;
		return Objects.equals(componentPrototypes, that.componentPrototypes);
	}

	@Override
	public int hashCode() {
		// Uses the list hash directly and 0 for a null list, which matches equals treating two
		// null lists as equal.
		return (componentPrototypes != null ? componentPrototypes.hashCode() : 0);
	}


}
