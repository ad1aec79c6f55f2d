package com.ellelin.dmp.context.lifecycle;

import java.io.Serializable;

/**
 * Request payload delivered to a component during the postPull event, where a
 * pull was completed.
 * 
 */
public class ComponentPostPullRequest implements Serializable {

	/**
	 * Serial Version UID to ensure serialization compatibility.
	 */
	private static final long serialVersionUID = 2839527307360791407L;

	public String getSolutionRevisionId() {
		return solutionRevisionId;
	}

	public void setSolutionRevisionId(String solutionRevisionId) {
		this.solutionRevisionId = solutionRevisionId;
	}

	private String solutionRevisionId;

	/**
	 * Defaults to true, so a request whose setSuccess is never called reports success.
	 */
	private boolean success = true;

	@Override
	public final int hashCode() {
		final int prime = 31;
		// Starts from 1 because only this class's own two fields take part.
		int result = 1;
		result = prime * result + ((solutionRevisionId == null) ? 0 : solutionRevisionId.hashCode());
		// With a null id and success true, the hash is 31 * 31 + 1231 = 2192.
		result = prime * result + (success ? 1231 : 1237);
		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Subclasses pass this check. Because both methods are final, subclasses cannot add fields
		// to the comparison.
		if (!(obj instanceof ComponentPostPullRequest)) {
			return false;
		}
		ComponentPostPullRequest other = (ComponentPostPullRequest) obj;
		if (solutionRevisionId == null) {
			if (other.solutionRevisionId != null) {
				return false;
			}
		} else if (!solutionRevisionId.equals(other.solutionRevisionId)) {
			return false;
		}
		if (success != other.success) {
			return false;
		}
		return true;
	}


	/**
	 * Boolean flag indicating whether the pull event was completed
	 * successfully or not. 
	 */
	public boolean isSuccess() {
		return success;
	}
	
	/**
	 * Set or change the boolean flag indicating whether the pull event
	 * was completed successfully or not.
	 */
	public void setSuccess(boolean success) {
		this.success = success;
	}

}
