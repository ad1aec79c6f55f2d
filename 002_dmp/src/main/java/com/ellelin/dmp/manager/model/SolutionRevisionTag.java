package com.ellelin.dmp.manager.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Objects;

/**
 * A named tag on a revision of a solution.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SolutionRevisionTag {

	private String solutionId;
	private String revisionId;
	private String name;

	public String getSolutionId() {
		return solutionId;
	}

	public void setSolutionId(String solutionId) {
		this.solutionId = solutionId;
	}

	public String getRevisionId() {
		return revisionId;
	}

	public void setRevisionId(String revisionId) {
		this.revisionId = revisionId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof SolutionRevisionTag))
			return false;
		SolutionRevisionTag other = (SolutionRevisionTag) obj;
		return Objects.equals(solutionId, other.solutionId)
				&& Objects.equals(revisionId, other.revisionId)
				&& Objects.equals(name, other.name);
	}

	@Override
	public int hashCode() {
		return Objects.hash(solutionId, revisionId, name);
	}
}
