/*
 * Holds one revision of a component, adding a component id and a repository revision id to the
 * Revision superclass data. Its final equals and hashCode combine both ids with the superclass
 * result.
 */
package com.ellelin.dmp.manager.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ComponentRevision extends Revision {

    private String componentId;
    private String repositoryRevisionId;
	
	public String getComponentId() {
		return componentId;
	}

	
	public void setComponentId(String componentId) {
		this.componentId = componentId;
	}

	public String getRepositoryRevisionId() {
		return repositoryRevisionId;
	}

	public void setRepositoryRevisionId(String repositoryRevisionId) {
		this.repositoryRevisionId = repositoryRevisionId;
	}

	@Override
	public final int hashCode() {
		final int prime = 31;
		// Starts from the superclass hash and folds in both ids by multiplying by 31, with nulls
		// counting as 0.
		int result = super.hashCode();
		result = prime * result + ((componentId == null) ? 0 : componentId.hashCode());
		result = prime * result + ((repositoryRevisionId == null) ? 0 : repositoryRevisionId.hashCode());
		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Here the null and type checks come before the superclass comparison, so Revision.equals
		// only ever sees another ComponentRevision.
		if (obj == null)
			return false;
		if (!(obj instanceof ComponentRevision))
			return false;
		if (!super.equals(obj))
			return false;
		ComponentRevision other = (ComponentRevision) obj;
		// A subclass can narrow matching by overriding canEqual, and the other object must accept
		// this one as well.
		if (!other.canEqual(this))
			return false;
		if (componentId == null) {
			if (other.componentId != null)
				return false;
		} else if (!componentId.equals(other.componentId))
			return false;
		if (repositoryRevisionId == null) {
			if (other.repositoryRevisionId != null)
				return false;
		} else if (!repositoryRevisionId.equals(other.repositoryRevisionId))
			return false;
		return true;
	}

	@Override
	public  boolean canEqual(Object other) {
		return other instanceof ComponentRevision;
	}
	    
}
