package com.ellelin.dmp.context.lifecycle;

/**
 * Request delivered to a component during the commit event.
 */
public class ComponentCommitRequest extends ComponentCommitRequestBase {
	/**
	 * Serial Version UID to ensure serialization compatibility.
	 */
	private static final long serialVersionUID = -4444275277945123852L;

	public String getSolutionRevisionId() {
		return solutionRevisionId;
	}
	
	public void setSolutionRevisionId(String solutionRevisionId) {
		this.solutionRevisionId = solutionRevisionId;
	}
	
	private String solutionRevisionId;

	
	
	/**
	 * Override implementation of the hashcode method, combining the base hashcode
	 * with the solution revision id.
	 */
	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// A null id contributes 0. This matches equals, where two null ids compare equal.
		result = prime * result + ((solutionRevisionId == null) ? 0 : solutionRevisionId.hashCode());
		return result;
	}

	/**
	 * Override implementation of the equals method, comparing the base fields
	 * and the solution revision id.
	 */
	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof ComponentCommitRequest)) {
			return false;
		}
		// Base fields must match first. The revision id is then compared, with null equal only to
		// null. Both methods are final, so subclasses cannot change this.
		if (!super.equals(obj)) {
			return false;
		}
		ComponentCommitRequest other = (ComponentCommitRequest) obj;
		if (solutionRevisionId == null) {
			if (other.solutionRevisionId != null) {
				return false;
			}
		} else if (! solutionRevisionId.equals(other.solutionRevisionId)) {
			return false;
		}
		return true;
	}

	
}
