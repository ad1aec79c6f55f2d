/*
 * Extends Revision with the solution it belongs to, the asset's location and location type, a
 * validity flag, and links to a prototype revision and a preview solution. Equality first defers
 * to Revision.equals, then checks canEqual in the other direction, then compares every field
 * declared here. The hash code builds on the inherited hash in the same way, so the two stay
 * consistent. toString mixes these fields with inherited values read through Revision's getters.
 */
package com.ellelin.dmp.manager.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SolutionRevision extends Revision
{
    private String solutionId;
    private String assetLocation;
    private String assetLocationType;
    /**
     * A revision counts as not valid until setValid(true) is called.
     */
    private boolean valid = false;
    private String prototypeRevisionId;
    private String previewSolutionId;

    public String getSolutionId()
    {
        return solutionId;
    }

    public void setSolutionId(String solutionId)
    {
        this.solutionId = solutionId;
    }

    public String getAssetLocation()
    {
        return assetLocation;
    }

    public void setAssetLocation(String assetLocation)
    {
        this.assetLocation = assetLocation;
    }

    public String getAssetLocationType()
    {
        return assetLocationType;
    }

    public void setAssetLocationType(String assetLocationType)
    {
        this.assetLocationType = assetLocationType;
    }

    public boolean isValid()
    {
        return valid;
    }

    public void setValid(boolean valid)
    {
        this.valid = valid;
    }

    @Override
    public final int hashCode()
    {
        final int prime = 31;
        // Starting from Revision's hash keeps inherited fields in the result, matching the
        // super.equals call in equals.
        int result = super.hashCode();
        result = prime * result + ((assetLocation == null) ? 0 : assetLocation.hashCode());
        result = prime * result + ((assetLocationType == null) ? 0 : assetLocationType.hashCode());
        result = prime * result + ((solutionId == null) ? 0 : solutionId.hashCode());
        // Uses the same constants as Boolean.hashCode: true adds 1231 and false adds 1237 after
        // the running value is multiplied by 31.
        result = prime * result + (valid ? 1231 : 1237);
        result = prime * result + ((prototypeRevisionId == null) ? 0 : prototypeRevisionId.hashCode());
        result = prime * result + ((this.previewSolutionId == null) ? 0 : this.previewSolutionId.hashCode());
        return result;
    }

    @Override
    public final boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        // Revision's fields are compared before any field here; if they differ, nothing declared
        // in this class is checked.
        if (!super.equals(obj))
        {
            return false;
        }
        if (!(obj instanceof SolutionRevision))
        {
            return false;
        }
        SolutionRevision other = (SolutionRevision) obj;
        // Passing this to the other object's canEqual lets a subclass that overrides canEqual
        // refuse the comparison, keeping equals symmetric across the hierarchy.
        if (!other.canEqual(this))
        {
            return false;
        }
        if (assetLocation == null)
        {
            if (other.assetLocation != null)
            {
                return false;
            }
        }
        else if (!assetLocation.equals(other.assetLocation))
        {
            return false;
        }
        if (assetLocationType == null)
        {
            if (other.assetLocationType != null)
            {
                return false;
            }
        }
        else if (!assetLocationType.equals(other.assetLocationType))
        {
            return false;
        }
        if (solutionId == null)
        {
            if (other.solutionId != null)
            {
                return false;
            }
        }
        else if (!solutionId.equals(other.solutionId))
        {
            return false;
        }
        // Primitive flag, so it is compared directly without a null check.
        if (valid != other.valid)
        {
            return false;
        }
        if (prototypeRevisionId == null)
        {
            if (other.prototypeRevisionId != null)
            {
                return false;
            }
        }
        else if (!prototypeRevisionId.equals(other.prototypeRevisionId))
        {
            return false;
        }
        // previewSolutionId takes part in equality and hashing just like the other string fields,
        // with the same null rules.
        if (this.previewSolutionId == null)
        {
            if (other.previewSolutionId != null)
            {
                return false;
            }
        }
        else if (!this.previewSolutionId.equals(other.previewSolutionId))
        {
            return false;
        }
        return true;
    }

    /**
     * Subclasses that add state are expected to override this so that plain SolutionRevision
     * instances no longer count as equal to them.
     */
    @Override
    public boolean canEqual(Object other)
    {
        return other instanceof SolutionRevision;
    }

    public String getPrototypeRevisionId()
    {
        return prototypeRevisionId;
    }

    public void setPrototypeRevisionId(String prototypeRevisionId)
    {
        this.prototypeRevisionId = prototypeRevisionId;
    }

    public String getPreviewSolutionId()
    {
        return this.previewSolutionId;
    }

    public void setPreviewSolutionId(String previewSolutionId)
    {
        this.previewSolutionId = previewSolutionId;
    }

    @Override
    public String toString()
    {
        // Inherited values such as id, version, label, comment, creator and creation time come
        // through Revision's getters and print as "null" when unset.
        StringBuilder builder = new StringBuilder();
        builder.append("SolutionRevision [id=");
        builder.append(getId());
        builder.append(", solutionId=");
        builder.append(solutionId);
        builder.append(", valid=");
        builder.append(valid);
        builder.append(", version=");
        builder.append(getVersion());
        builder.append(", label=");
        builder.append(getLabel());
        builder.append(", comment=");
        builder.append(getComment());
        builder.append(", assetLocationType=");
        builder.append(assetLocationType);
        builder.append(", assetLocation=");
        builder.append(assetLocation);
        builder.append(", prototypeRevisionId=");
        builder.append(prototypeRevisionId);
        builder.append(", previewSolutionId=");
        builder.append(this.previewSolutionId);
        builder.append(", createdBy=");
        builder.append(getCreatedBy());
        builder.append(", createdTS=");
        builder.append(getCreatedTS());
        builder.append("]");
        return builder.toString();
    }

}
