/*
 * Lists the lifecycle states of a solution revision, parses state names leniently, and maps each
 * state to a localized description and an environment name. Parsing and lookups never throw:
 * unknown names and unmapped states fall back to UNKNOWN or null.
 */
package com.ellelin.dmp.manager.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public enum SolutionRevisionState {
    @JsonProperty
    COMPILED("COMPILED"), @JsonProperty
    UPGRADED("UPGRADED"), @JsonProperty
    SUBMITTED("SUBMITTED"), @JsonProperty
    CANCELLED("CANCELLED"), @JsonProperty
    APPROVED("APPROVED"), @JsonProperty
    REJECTED("REJECTED"), @JsonProperty
    PUBLISHED("PUBLISHED"), @JsonProperty
    REVERTED("REVERTED"), @JsonProperty
    UNKNOWN("UNKNOWN");

    /**
     * Each constant passes its own name, so this value always equals name().
     */
    private String _value;

    SolutionRevisionState(String value)
    {
        _value = value;
    }

    /**
     * valueOf needs an exact, case-sensitive constant name: "approved" or a null argument both end
     * in the catch block and return UNKNOWN.
     */
    public static SolutionRevisionState create(String state)
    {
        try
        {
            return SolutionRevisionState.valueOf(state);
        }
        catch (Exception e)
        {
            return UNKNOWN;
        }
    }

    public String getDescription()
    {
        // UPGRADED has no case of its own, so it falls to default and is described with the
        // UNKNOWN message key, as is UNKNOWN itself.
        switch (this)
        {
            case COMPILED:
                return Messages.getString("SolutionRevisionState.COMPILED"); //$NON-NLS-1$

            case SUBMITTED:
                return Messages.getString("SolutionRevisionState.SUBMITTED"); //$NON-NLS-1$

            case CANCELLED:
                return Messages.getString("SolutionRevisionState.CANCELLED"); //$NON-NLS-1$

            case APPROVED:
                return Messages.getString("SolutionRevisionState.APPROVED"); //$NON-NLS-1$

            case REJECTED:
                return Messages.getString("SolutionRevisionState.REJECTED"); //$NON-NLS-1$

            case PUBLISHED:
                return Messages.getString("SolutionRevisionState.PUBLISHED"); //$NON-NLS-1$

            case REVERTED:
                return Messages.getString("SolutionRevisionState.REVERTED"); //$NON-NLS-1$

            default:
                return Messages.getString("SolutionRevisionState.UNKNOWN"); //$NON-NLS-1$
        }
    }

    @Deprecated
    public String getEnv()
    {
        // Groups states by stage: COMPILED and UPGRADED give "design", review and revert states
        // give "staging", PUBLISHED gives "production".
        switch (this)
        {
            case COMPILED:
            case UPGRADED:
                return "design";
            case SUBMITTED:
            case CANCELLED:
            case APPROVED:
            case REJECTED:
            case REVERTED:
                return "staging";
            case PUBLISHED:
                return "production";
            case UNKNOWN:
                return null;
            // Every constant has a case, so this branch runs only if a constant is added without a
            // matching case.
            default:
                return null;
        }
    }
}
