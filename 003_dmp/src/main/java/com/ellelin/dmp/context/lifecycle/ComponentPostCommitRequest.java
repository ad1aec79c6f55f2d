/*
 * Carries the post-commit payload: a solution revision id and a success flag that starts as true.
 * These sit on top of the fields compared by ComponentCommitRequestBase. equals and hashCode are
 * final and first defer to the base class, then fold in the two local fields.
 */
package com.ellelin.dmp.context.lifecycle;

public class ComponentPostCommitRequest extends ComponentCommitRequestBase {

	/**
	 * Serial Version UID to ensure serialization compatibility.
	 */
	private static final long serialVersionUID = -4444275277945123854L;

	public String getSolutionRevisionId() {
		return solutionRevisionId;
	}

	public void setSolutionRevisionId(String solutionRevisionId) {
		this.solutionRevisionId = solutionRevisionId;
	}

	private String solutionRevisionId;

	private boolean success = true;

	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + (solutionRevisionId == null ? 0 : solutionRevisionId.hashCode());
		// 1231 and 1237 are the same values Boolean.hashCode uses, so true and false give
		// different hash contributions.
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
		// The instanceof check lets a subclass instance compare equal. Both methods are final, so
		// subclasses cannot add their own fields to the comparison.
		if (!(obj instanceof ComponentPostCommitRequest)) {
			return false;
		}
		if (!super.equals(obj)) {
			return false;
		}
		ComponentPostCommitRequest other = (ComponentPostCommitRequest) obj;
		if (solutionRevisionId == null) {
			if (other.solutionRevisionId != null) {
				return false;
			}
		} else if (!solutionRevisionId.equals(other.solutionRevisionId)) {
			return false;
		}
		// Two requests that match on every other field are still unequal if only one of them
		// reports success.
		if (success != other.success) {
			return false;
		}
		return true;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}
}
