/*
 * Mutable data class for one revision of a component prototype, read and written as JSON by
 * Jackson. It ignores unknown JSON properties and leaves out the instance count while that count
 * is still -1. Equality and hashing first defer to the inherited Revision logic, then compare
 * every field declared here. canEqual keeps the comparison symmetric.
 */
package com.ellelin.dmp.manager.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.sql.Timestamp;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ComponentPrototypeRevision extends Revision {

	private String componentPrototypeId;
	private String repositoryRevisionId;
	/**
	 * Jackson keeps this initial NEW when incoming JSON has no state property.
	 */
	private ComponentState state = ComponentState.NEW;
	private String lastModifiedBy;
	private Timestamp lastModifiedTS;
	private Timestamp expires;
	// omitted from JSON while it still holds the default value
	@JsonInclude(value = JsonInclude.Include.CUSTOM, valueFilter = UnsetCount.class)
	private int componentInstanceCount = -1;
		
	public String getComponentPrototypeId() {
		return componentPrototypeId;
	}

	public void setComponentPrototypeId(String prototypeId) {
		this.componentPrototypeId = prototypeId;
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
		int result = super.hashCode();
		// Mixes the same fields that equals compares, so equal revisions always produce equal
		// hashes.
		result = prime * result + componentInstanceCount;
		result = prime * result + ((componentPrototypeId == null) ? 0 : componentPrototypeId.hashCode());
		result = prime * result + ((repositoryRevisionId == null) ? 0 : repositoryRevisionId.hashCode());
		result = prime * result + ((state == null) ? 0 : state.hashCode());
		result = prime * result + ((lastModifiedBy == null) ? 0 : lastModifiedBy.hashCode());
		result = prime * result + ((lastModifiedTS == null) ? 0 : lastModifiedTS.hashCode());
		result = prime * result + ((expires == null) ? 0 : expires.hashCode());
		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Fields inherited from Revision are compared first, so a mismatch there decides the
		// result.
		if (!super.equals(obj))
			return false;
		if (!(obj instanceof ComponentPrototypeRevision))
			return false;
		ComponentPrototypeRevision other = (ComponentPrototypeRevision) obj;
		// A subclass that overrides canEqual to accept only its own type will refuse to equal a
		// plain instance, whichever side calls equals.
		if (!other.canEqual(this))
			return false;
		// An unset count (-1) differs from a count of 0, so these two revisions are not equal.
		if (componentInstanceCount != other.componentInstanceCount)
			return false;
		if (componentPrototypeId == null) {
			if (other.componentPrototypeId != null)
				return false;
		} else if (!componentPrototypeId.equals(other.componentPrototypeId))
			return false;
		if (repositoryRevisionId == null) {
			if (other.repositoryRevisionId != null)
				return false;
		} else if (!repositoryRevisionId.equals(other.repositoryRevisionId))
			return false;
		// Enum constants are singletons, so identity also handles null on either side.
		if (state != other.state)
			return false;
		if (lastModifiedBy == null) {
			if (other.lastModifiedBy != null)
				return false;
		} else if (!lastModifiedBy.equals(other.lastModifiedBy))
			return false;
		if (lastModifiedTS == null) {
			if (other.lastModifiedTS != null)
				return false;
		} else if (!lastModifiedTS.equals(other.lastModifiedTS))
			return false;
		if (expires == null) {
			if (other.expires != null)
				return false;
		} else if (!expires.equals(other.expires))
			return false;
		return true;
	}

	@Override
	public  boolean canEqual(Object other) {
		return other instanceof ComponentPrototypeRevision;
	}
	
	public int getComponentInstanceCount() {
		return componentInstanceCount;
	}

	public void setComponentInstanceCount(int componentInstanceCount) {
		this.componentInstanceCount = componentInstanceCount;
	}
		
	public ComponentState getState() {
		return state;
	}

	public void setState(ComponentState state) {
		this.state = state;
	}

	public String getLastModifiedBy() {
		return lastModifiedBy;
	}

	public void setLastModifiedBy(String lastModifiedBy) {
		this.lastModifiedBy = lastModifiedBy;
	}

	public Timestamp getLastModifiedTS() {
		return lastModifiedTS;
	}

	public void setLastModifiedTS(Timestamp lastModifiedTS) {
		this.lastModifiedTS = lastModifiedTS;
	}

	public Timestamp getExpires() {
		return expires;
	}

	public void setExpires(Timestamp expires) {
		this.expires = expires;
	}
	
	/** Jackson leaves out the count that equals this filter: the unset -1. */
	static class UnsetCount {
		@Override
		public boolean equals(Object count) {
			// Jackson passes the property value as a boxed Integer, and the property is omitted
			// when this returns true. Only -1 matches, so a count of 0 or 5 is written out.
			return Integer.valueOf(-1).equals(count);
		}
	}
}
