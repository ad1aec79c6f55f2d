package com.ellelin.dmp.context.lifecycle;

import java.io.Serializable;

/**
 * Common part of the requests delivered to a component during a commit (pre_commit, commit, post_commit).
 */
abstract public class ComponentCommitRequestBase implements Serializable {

	/**
	 * Serial Version UID to ensure serialization compatibility.
	 */
	private static final long serialVersionUID = 4961601331785213470L;

	private boolean prototypeChanges;

	private boolean configurationChanges;

	private boolean revertToCurrentRevision;

	private boolean rollback;

	private String componentPrototypeRevisionId;

	private String componentRevisionId;

	/**
	 * Boolean flag, indicating whether there are prototyping-level changes in this commit.
	 */
	public boolean isPrototypeChanges() {
		return prototypeChanges;
	}

	public void setPrototypeChanges(boolean prototypeChanges) {
		this.prototypeChanges = prototypeChanges;
	}

	/**
	 * Boolean flag, indicating whether there are configuration-level changes in this commit.
	 */
	public boolean isConfigurationChanges() {
		return configurationChanges;
	}

	public void setConfigurationChanges(boolean configurationChanges) {
		this.configurationChanges = configurationChanges;
	}

	/**
	 * Boolean flag indicating whether the commit was triggered by a "revert to current" operation.
	 */
	public boolean isRevertToCurrentRevision() {
		return revertToCurrentRevision;
	}

	public void setRevertToCurrentRevision(boolean revertToCurrentRevision) {
		this.revertToCurrentRevision = revertToCurrentRevision;
	}

	/**
	 * Boolean flag indicating whether the commit is the result of a rollback to an earlier revision.
	 */
	public boolean isRollback() {
		return rollback;
	}

	public void setRollback(boolean rollback) {
		this.rollback = rollback;
	}

	/**
	 * Reference to the component D-Prototype committed during this operation.
	 */
	public String getComponentPrototypeRevisionId() {
		return componentPrototypeRevisionId;
	}

	public void setComponentPrototypeRevisionId(String componentPrototypeRevisionId) {
		this.componentPrototypeRevisionId = componentPrototypeRevisionId;
	}

	/**
	 * Reference to the component revision being committed.
	 */
	public String getComponentRevisionId() {
		return componentRevisionId;
	}

	public void setComponentRevisionId(String componentRevisionId) {
		this.componentRevisionId = componentRevisionId;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((componentPrototypeRevisionId == null) ? 0 : componentPrototypeRevisionId.hashCode());
		result = prime * result + ((componentRevisionId == null) ? 0 : componentRevisionId.hashCode());
		result = prime * result + (configurationChanges ? 1231 : 1237);
		result = prime * result + (prototypeChanges ? 1231 : 1237);
		result = prime * result + (revertToCurrentRevision ? 1231 : 1237);
		result = prime * result + (rollback ? 1231 : 1237);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		ComponentCommitRequestBase other = (ComponentCommitRequestBase) obj;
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
		return configurationChanges == other.configurationChanges && prototypeChanges == other.prototypeChanges
				&& revertToCurrentRevision == other.revertToCurrentRevision && rollback == other.rollback;
	}
}
