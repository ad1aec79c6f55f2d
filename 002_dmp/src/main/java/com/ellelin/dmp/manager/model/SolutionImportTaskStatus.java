/*
 * Task status for an import that extends TaskStatus with the identifier of the solution being
 * imported. Equality and hashing come only from TaskStatus, plus a canEqual check that keeps
 * comparisons with other subclasses symmetric.
 */
package com.ellelin.dmp.manager.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SolutionImportTaskStatus extends TaskStatus
{

	private static final long serialVersionUID = 7016072354809987305L;
	/**
	 * Not part of equals or hashCode, so two statuses that differ only in solutionId compare
	 * equal.
	 */
	private String solutionId = null;

	public String getSolutionId()
	{
		return solutionId;
	}

	public void setSolutionId(String solutionId)
	{
		this.solutionId = solutionId;
	}

	public SolutionImportTaskStatus()
	{
		super();
	}

	/**
	 * Hands the file path and workflow token to the TaskStatus constructor; solutionId stays null
	 * until set.
	 */
	public SolutionImportTaskStatus(String filePath, String workflowTokenId)
	{
		super(filePath, workflowTokenId);
	}

	@Override
	public final int hashCode()
	{
		return super.hashCode();
	}

	@Override
	public final boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		// TaskStatus decides equality on its own fields first; this class adds no fields to the
		// comparison.
		if (!super.equals(obj))
		{
			return false;
		}
		if (!(obj instanceof SolutionImportTaskStatus))
		{
			return false;
		}
		SolutionImportTaskStatus other = (SolutionImportTaskStatus) obj;
		// Asking the other object rather than this one rejects a subclass whose canEqual refuses
		// SolutionImportTaskStatus, so a.equals(b) and b.equals(a) agree.
		if (!other.canEqual(this))
		{
			return false;
		}
		return true;
	}

	@Override
	public boolean canEqual(Object other)
	{
		return other instanceof SolutionImportTaskStatus;
	}

}
