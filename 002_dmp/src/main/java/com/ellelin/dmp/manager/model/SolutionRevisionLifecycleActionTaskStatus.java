/*
 * Task status for a lifecycle action run on a solution revision, recording the revision's
 * identifier and which state action was requested. Equality first defers to TaskStatus.equals,
 * then runs a reversed canEqual check, then compares both added fields null-safely. hashCode
 * starts from the inherited hash and mixes in the same two fields, so equal objects hash alike.
 */
package com.ellelin.dmp.manager.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SolutionRevisionLifecycleActionTaskStatus extends TaskStatus
{

    /**
     * Java serialization uses this value to reject streams written by a class whose version does
     * not match.
     */
    private static final long serialVersionUID = 7016072354809987305L;
    private String revisionId;
    /**
     * Compared with its own equals method and hashed with its own hashCode, so its type defines
     * when two actions count as the same.
     */
    private SolutionRevisionStateAction solutionRevisionStateAction;

    public SolutionRevisionLifecycleActionTaskStatus()
    {
        super();
    }

    /**
     * Forwards the file path and workflow token to TaskStatus; the revision and action stay null
     * until their setters are called.
     */
    public SolutionRevisionLifecycleActionTaskStatus(String filePath, String workflowTokenId)
    {
        super(filePath, workflowTokenId);
    }

    public String getRevisionId()
    {
        return revisionId;
    }

    public void setRevisionId(String revisionId)
    {
        this.revisionId = revisionId;
    }

    public SolutionRevisionStateAction getSolutionRevisionStateAction()
    {
        return solutionRevisionStateAction;
    }

    public void setSolutionRevisionStateAction(SolutionRevisionStateAction solutionRevisionStateAction)
    {
        this.solutionRevisionStateAction = solutionRevisionStateAction;
    }

    @Override
    public final int hashCode()
    {
        final int prime = 31;
        // Inherited state enters the hash first, so this stays consistent with the super.equals
        // call in equals.
        int result = super.hashCode();
        result = prime * result + ((revisionId == null) ? 0 : revisionId.hashCode());
        // A null action contributes 0, the same as a null revisionId in the step above.
        result = prime * result + ((solutionRevisionStateAction == null) ? 0 : solutionRevisionStateAction.hashCode());
        return result;
    }

    @Override
    public final boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        // TaskStatus compares its own fields before any type check here, so a mismatch in
        // inherited state ends the comparison early.
        if (!super.equals(obj))
        {
            return false;
        }
        if (!(obj instanceof SolutionRevisionLifecycleActionTaskStatus))
        {
            return false;
        }
        SolutionRevisionLifecycleActionTaskStatus other = (SolutionRevisionLifecycleActionTaskStatus) obj;
        // Calling canEqual on the other object lets a subclass refuse equality with this class,
        // which keeps equals symmetric when subclasses add fields.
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
        // Two null actions match, while a null and a non-null action never do.
        if (solutionRevisionStateAction == null)
        {
            if (other.solutionRevisionStateAction != null)
            {
                return false;
            }
        }
        else if (!solutionRevisionStateAction.equals(other.solutionRevisionStateAction))
        {
            return false;
        }
        return true;
    }

    @Override
    public boolean canEqual(Object other)
    {
        return other instanceof SolutionRevisionLifecycleActionTaskStatus;
    }

}
