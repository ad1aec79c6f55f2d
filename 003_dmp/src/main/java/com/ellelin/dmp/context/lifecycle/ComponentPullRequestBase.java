package com.ellelin.dmp.context.lifecycle;

import java.io.Serializable;

/**
 * Holds the shared fields of pre-pull and pull requests. equals and hashCode are final and cover
 * all seven fields. A ComponentPrePullRequest and a ComponentPullRequest holding the same values
 * therefore compare equal and hash alike.
 */
abstract public class ComponentPullRequestBase implements Serializable {
	/**
	 * Serial Version UID to ensure serialization compatibility.
	 */
	private static final long serialVersionUID = 4961601331785213471L;
	
	
	/**
	 * All four flags default to false until set.
	 */
	private boolean prototypeChanges;
	private boolean configurationChanges;
	private boolean revertToCurrentRevision;
	private boolean rollback;
	/**
	 * All three ids may be null. equals treats two null ids as equal.
	 */
	private String componentPrototypeRevisionId;
	private String componentRevisionId;
	private String solutionRevisionId;

	/**
	 * Boolean flag, indicating whether there are relevant prototyping-level changes
	 * in this publish operation. If it is known that there are any additions, modifications
	 * or deletions to attributes, constants, functions or other Public entity, this flag 
	 * field will be set to true, otherwise it will be false. In scenarios where there are no 
	 * prototyping changes it might be possible to bypass final compilation or cluster re-instantiations.
	 */
	public boolean isPrototypeChanges() {
		return prototypeChanges;
	}
	
	/**
	 * Set or change the boolean flag for prototype-level changes.  
	 * See /prototypeChanges/ definition for details.
	 */
	public void setPrototypeChanges(boolean prototypeChanges) {
		this.prototypeChanges = prototypeChanges;
	}
	
	/**
	 * Boolean flag, indicating whether there are relevant configuration-level changes
	 * in this publish operation. If it is known that there are any additions, modifications
	 * or deletions to configuration parameters or properties, this flag field will be set
	 * to true, otherwise it will be false. In scenarios where there are no configuration
	 * changes, a cluster restart may be avoided.
	 */
	public boolean isConfigurationChanges() {
		return configurationChanges;
	}
	
	/**
	 * Set or change the boolean flag for configuration-level changes.  
	 * See /configurationChanges/ definition for details.
	 */
	public void setConfigurationChanges(boolean configurationChanges) {
		this.configurationChanges = configurationChanges;
	}
	
	/**
	 * Boolean flag indicating whether the publish request was triggered by a "revert to current"
	 * operation.
	 */
	public boolean isRevertToCurrentRevision() {
		return revertToCurrentRevision;
	}
	
	/**
	 * Set or change the boolean flag rendicating whether the publish request was triggered by 
	 * a "revert to current" operation.
	 */
	public void setRevertToCurrentRevision(boolean revertToCurrentRevision) {
		this.revertToCurrentRevision = revertToCurrentRevision;
	}
	
	/**
	 * Boolean flag indicating whether the publish operation is the result of a rollback
	 * to an earlier revision. 
	 */
	public boolean isRollback() {
		return rollback;
	}
	
	/**
	 * Set or change the boolean flag indicating whethe rthe publish operation is the result
	 * of a rollback to earlier revision.
	 */
	public void setRollback(boolean rollback) {
		this.rollback = rollback;
	}
	
	/**
	 * Reference to the component D-Prototype "published" during this operation (as requested by the
	 * user). When committing multiple components, this reference will be the same for all of them.
	 */
	public String getComponentPrototypeRevisionId() {
		return componentPrototypeRevisionId;
	}
	
	/**
	 * Set or change the reference to the component D-Prototype "published" during this operation 
	 * (as requested by the user). When committing multiple components, this reference will 
	 * be the same for all of them.
	 */
	public void setComponentPrototypeRevisionId(String componentPrototypeRevisionId) {
		this.componentPrototypeRevisionId = componentPrototypeRevisionId;
	}
	
	/**
	 * Reference to the component revision being committed (as requested by the user). When committing
	 * multiple components, this reference will be unique for each of them. When a revision-level
	 * operation is performed (such as “delete”), this field may be null. 
	 * 
	 */
	public String getComponentRevisionId() {
		return componentRevisionId;
	}
	
	/**
	 * Set or change the reference to the component revision being committed (as requested by the user). 
	 * When committing multiple components, this reference will be unique for each of them. When a 
	 * revision-level operation is performed (such as “delete”), this field may be null. 
	 * 
	 */
	public void setComponentRevisionId(String componentRevisionId) {
		this.componentRevisionId = componentRevisionId;
	}
	
	/**
	 * Reference to the solution revision being committed (as requested by the user). 
	 */
	public String getSolutionRevisionId() {
		return solutionRevisionId;
	}
	
	/**
	 * Set or change the reference to the solution revision being committed (as requested by the user). 
	 */
	public void setSolutionRevisionId(String solutionRevisionId) {
		this.solutionRevisionId = solutionRevisionId;
	}

	/**
	 * Override implementation for the hashcode method.
	 */
	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		// Any field added to the class must be added both here and in equals, or equal objects
		// could hash differently. Intermediate results overflow int and wrap, which hashing
		// tolerates. A fresh instance, with all ids null and all flags false, hashes to
		// -1371682913.
		result = prime * result
				+ ((componentPrototypeRevisionId == null) ? 0 : componentPrototypeRevisionId.hashCode());
		result = prime * result + ((componentRevisionId == null) ? 0 : componentRevisionId.hashCode());
		// Booleans contribute 1231 for true and 1237 for false, as Boolean.hashCode does.
		result = prime * result + (configurationChanges ? 1231 : 1237);
		result = prime * result + (prototypeChanges ? 1231 : 1237);
		result = prime * result + (revertToCurrentRevision ? 1231 : 1237);
		result = prime * result + (rollback ? 1231 : 1237);
		result = prime * result + ((solutionRevisionId == null) ? 0 : solutionRevisionId.hashCode());
		return result;
	}

	/**
	 * Override implementation for the equals method.
	 */
	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// The check is against the base type, not the concrete class, so pre-pull and pull
		// requests can equal each other.
		if (!(obj instanceof ComponentPullRequestBase)) {
			return false;
		}
		ComponentPullRequestBase other = (ComponentPullRequestBase) obj;
		// Each id is compared null-safely: null equals only null, otherwise String.equals decides.
		if (componentPrototypeRevisionId == null) {
			if (other.componentPrototypeRevisionId != null) {
				return false;
			}
		} else if (!componentPrototypeRevisionId.equals(other.componentPrototypeRevisionId)) {
			return false;
		}
		if (componentRevisionId == null) {
			if (other.componentRevisionId != null) {
				return false;
			}
		} else if (!componentRevisionId.equals(other.componentRevisionId)) {
			return false;
		}
		if (configurationChanges != other.configurationChanges) {
			return false;
		}
		if (prototypeChanges != other.prototypeChanges) {
			return false;
		}
		if (revertToCurrentRevision != other.revertToCurrentRevision) {
			return false;
		}
		if (rollback != other.rollback) {
			return false;
		}
		if (solutionRevisionId == null) {
			if (other.solutionRevisionId != null) {
				return false;
			}
		} else if (!solutionRevisionId.equals(other.solutionRevisionId)) {
			return false;
		}
		return true;
	}

}
