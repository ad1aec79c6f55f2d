/*
 * Wraps a list of component prototype revisions as one object whose equality and hash are those of
 * the list.
 */
package com.ellelin.dmp.manager.model;

import java.util.List;
import java.util.Objects;

public class ComponentPrototypeRevisionList {

	private List<ComponentPrototypeRevision> componentPrototypeRevisions;

	public ComponentPrototypeRevisionList() {
	}
	
	public ComponentPrototypeRevisionList(List<ComponentPrototypeRevision> componentPrototypeRevisions) {
		this.componentPrototypeRevisions = componentPrototypeRevisions;
	}

	public List<ComponentPrototypeRevision> getComponentPrototypeRevisions() {
		return componentPrototypeRevisions;
	}
	
	public void setComponentPrototypeRevisions(List<ComponentPrototypeRevision> componentPrototypeRevisions) {
		this.componentPrototypeRevisions = componentPrototypeRevisions;
	}

	@Override
	public final boolean equals(Object other) {
		if (this == other) return true;
		if (!(other instanceof ComponentPrototypeRevisionList)) return false;
		ComponentPrototypeRevisionList that = (ComponentPrototypeRevisionList) other;
		// Two wrappers are equal when both lists are null or List.equals holds, which checks size,
		// order and each revision's equals in turn.
		return Objects.equals(componentPrototypeRevisions, that.componentPrototypeRevisions);
	}

	@Override
	public int hashCode() {
		// A null list hashes to 0, matching the null case in equals.
		return (componentPrototypeRevisions != null ? componentPrototypeRevisions.hashCode() : 0);
	}



}
