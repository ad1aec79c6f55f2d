/*
 * Task status for building a solution revision, adding the revision's identifier and whether the
 * build produced a valid revision. Equality and hashing extend TaskStatus with both fields and use
 * canEqual to keep comparisons across subclasses symmetric.
 */
package com.ellelin.dmp.manager.model;

public class SolutionRevisionBuildTaskStatus extends TaskStatus
{
    private static final long serialVersionUID = -3108828050928408442L;

    private String revisionId;
    /**
     * Defaults to false until the build outcome is recorded with setRevisionValid.
     */
    private boolean revisionValid;

    public SolutionRevisionBuildTaskStatus()
    {
        super();
    }

    /**
     * Passes the workflow name and token to the two-argument TaskStatus constructor; revisionId
     * stays null and revisionValid false.
     */
    public SolutionRevisionBuildTaskStatus(String workflowName, String workflowTokenId)
    {
        super(workflowName, workflowTokenId);
    }

    public String getRevisionId()
    {
        return revisionId;
    }

    public void setRevisionId(String revisionId)
    {
        this.revisionId = revisionId;
    }

    public boolean isRevisionValid()
    {
        return revisionValid;
    }

    public void setRevisionValid(boolean revisionValid)
    {
        this.revisionValid = revisionValid;
    }

    @Override
    public final int hashCode()
    {
        final int prime = 31;
        // Builds on TaskStatus's hash so the result covers the same fields that equals compares
        // through super.equals.
        int result = super.hashCode();
        result = prime * result + ((revisionId == null) ? 0 : revisionId.hashCode());
        // Example: a status with a null revisionId and revisionValid true gives 31 * (31 * h + 0)
        // + 1231, where h is the inherited hash.
        result = prime * result + (revisionValid ? 1231 : 1237);
        return result;
    }

    @Override
    public final boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        // Inherited TaskStatus fields are compared first; a mismatch there ends the check before
        // revisionId is looked at.
        if (!super.equals(obj))
        {
            return false;
        }
        if (!(obj instanceof SolutionRevisionBuildTaskStatus))
        {
            return false;
        }
        SolutionRevisionBuildTaskStatus other = (SolutionRevisionBuildTaskStatus) obj;
        // The reversed canEqual call lets a subclass refuse equality with this class, so the
        // result does not depend on which side equals is called on.
        if (!other.canEqual(this))
        {
            return false;
        }
        if (revisionId == null)
        {
            if (other.revisionId != null)
            {
                return false;
            }
        }
        else if (!revisionId.equals(other.revisionId))
        {
            return false;
        }
        if (revisionValid != other.revisionValid)
        {
            return false;
        }
        return true;
    }

    @Override
    public boolean canEqual(Object other)
    {
        return other instanceof SolutionRevisionBuildTaskStatus;
    }

}
