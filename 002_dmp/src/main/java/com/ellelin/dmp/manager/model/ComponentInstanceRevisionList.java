/*
 * Wraps a list of component instance revisions in one object whose equality depends only on that
 * list.
 */
package com.ellelin.dmp.manager.model;

import java.util.List;
import java.util.Objects;

public class ComponentInstanceRevisionList {

	private List<ComponentInstanceRevision> componentInstanceRevisions;

	public ComponentInstanceRevisionList() {
	}
	
	public ComponentInstanceRevisionList(List<ComponentInstanceRevision> componentInstanceRevisions) {
		this.componentInstanceRevisions = componentInstanceRevisions;
	}

	public List<ComponentInstanceRevision> getComponentInstanceRevisions() {
		return componentInstanceRevisions;
	}

	public void setComponentInstanceRevisions(List<ComponentInstanceRevision> componentInstanceRevisions) {
		this.componentInstanceRevisions = componentInstanceRevisions;
	}

	@Override
	public final boolean equals(Object other) {
		if (this == other) return true;
		if (!(other instanceof ComponentInstanceRevisionList)) return false;
		ComponentInstanceRevisionList that = (ComponentInstanceRevisionList) other;
		// Objects.equals lets two wrappers with null lists compare equal. Otherwise List.equals
		// compares the lists element by element, in order, using each revision's equals.
		return Objects.equals(componentInstanceRevisions, that.componentInstanceRevisions);
	}

	@Override
	public int hashCode() {
		// Objects.hash of a single value is 31 plus the list hash, so a null list hashes to 31.
		return Objects.hash(componentInstanceRevisions);
	}
}
