/*
 * Wraps a list of solution revisions as one object whose equality and hash come from the list.
 */
package com.ellelin.dmp.manager.model;

import java.util.List;
import java.util.Objects;

public class SolutionRevisionList
{
    private List<SolutionRevision> solutionRevisions;

    public SolutionRevisionList()
    {
        super();
    }

    public SolutionRevisionList(List<SolutionRevision> solutionRevisions)
    {
        super();
        // Keeps the caller's list reference as given, so changes made through that list show up
        // here.
        this.solutionRevisions = solutionRevisions;
    }

    public List<SolutionRevision> getSolutionRevisions()
    {
        return solutionRevisions;
    }

    public void setSolutionRevisions(List<SolutionRevision> solutionRevisions)
    {
        this.solutionRevisions = solutionRevisions;
    }

    @Override
    public final boolean equals(Object other)
    {
        if (this == other)
            return true;
        if (!(other instanceof SolutionRevisionList))
            return false;
        SolutionRevisionList that = (SolutionRevisionList) other;
        // Uses List.equals: same revisions in the same order; two null lists are equal.
        return Objects.equals(this.solutionRevisions, that.solutionRevisions);
    }

    @Override
    public final int hashCode()
    {
        // Objects.hash wraps the list in a one-element array, so a null list hashes to 31.
        return Objects.hash(this.solutionRevisions);
    }
}
