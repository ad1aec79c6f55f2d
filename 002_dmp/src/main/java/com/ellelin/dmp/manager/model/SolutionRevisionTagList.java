/*
 * Wraps a list of solution revision tags as one object whose equality and hash come from the list.
 */
package com.ellelin.dmp.manager.model;

import java.util.List;
import java.util.Objects;

public class SolutionRevisionTagList
{
    private List<SolutionRevisionTag> solutionRevisionTags;

    public SolutionRevisionTagList()
    {
        super();
    }

    public SolutionRevisionTagList(List<SolutionRevisionTag> solutionRevisionTags)
    {
        super();
        // Stores the given list reference directly, so the caller and this object share one list.
        this.solutionRevisionTags = solutionRevisionTags;
    }

    public List<SolutionRevisionTag> getSolutionRevisionTags()
    {
        // Returns that same shared list, so edits made through it change this wrapper and its
        // equality.
        return solutionRevisionTags;
    }

    public void setSolutionRevisionTags(List<SolutionRevisionTag> solutionRevisionTags)
    {
        this.solutionRevisionTags = solutionRevisionTags;
    }

    @Override
    public final boolean equals(Object other)
    {
        if (this == other)
            return true;
        if (!(other instanceof SolutionRevisionTagList))
            return false;
        SolutionRevisionTagList that = (SolutionRevisionTagList) other;
        // List.equals compares tags pairwise in order, so the same tags in a different order are
        // unequal; two null lists are equal.
        return Objects.equals(this.solutionRevisionTags, that.solutionRevisionTags);
    }

    @Override
    public final int hashCode()
    {
        // Objects.hash wraps the list in an array, so a null list gives 31 and an empty list gives
        // 31 + 1 = 32.
        return Objects.hash(this.solutionRevisionTags);
    }
}
