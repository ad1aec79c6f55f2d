/*
 * Holds one record of an asset patch applied to a function: the function's identifier, the asset
 * descriptor, when the patch happened and who made it. The field-setting constructor stamps the
 * time itself, while the no-argument constructor and setters let a JSON mapper fill the fields.
 * All four fields, the timestamp included, decide equality and the hash code.
 */
package com.ellelin.dmp.manager.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.ellelin.dmp.functions.FunctionUid;
import com.ellelin.dmp.functions.descriptor.AssetDescriptor;

import java.sql.Timestamp;

/**
 * Extra JSON properties are skipped instead of failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SolutionAssetPatchInfo
{
    private FunctionUid functionUid;
    private AssetDescriptor asset;
    private Timestamp patchedOn;
    private String patchedBy;
    
    /**
     * Leaves every field null, patchedOn included, until setters or a deserializer fill them in.
     */
    public SolutionAssetPatchInfo()
    {
        super();
    }
    
    /**
     * The caller does not supply the time: patchedOn takes the current wall-clock milliseconds, so
     * two records built from the same arguments a millisecond apart are not equal.
     */
    public SolutionAssetPatchInfo(FunctionUid functionUid, AssetDescriptor asset, String patchedBy)
    {
        super();
        this.functionUid = functionUid;
        this.asset = asset;
        this.patchedOn = new Timestamp(System.currentTimeMillis());
        this.patchedBy = patchedBy;
    }
    
    public FunctionUid getFunctionUid()
    {
        return functionUid;
    }
    
    public void setFunctionUid(FunctionUid functionUid)
    {
        this.functionUid = functionUid;
    }
    
    public AssetDescriptor getAsset()
    {
        return asset;
    }
    
    public void setAsset(AssetDescriptor asset)
    {
        this.asset = asset;
    }
    
    public Timestamp getPatchedOn()
    {
        return patchedOn;
    }
    
    public void setPatchedOn(Timestamp patchedOn)
    {
        this.patchedOn = patchedOn;
    }
    
    public String getPatchedBy()
    {
        return patchedBy;
    }
    
    public void setPatchedBy(String patchedBy)
    {
        this.patchedBy = patchedBy;
    }
    
    /**
     * Folds the four fields in a fixed order, each null counting as 0, so it stays consistent with
     * equals; being final, subclasses cannot change that pairing.
     */
    @Override
    public final int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((asset == null) ? 0 : asset.hashCode());
        result = prime * result + ((functionUid == null) ? 0 : functionUid.hashCode());
        result = prime * result + ((patchedBy == null) ? 0 : patchedBy.hashCode());
        result = prime * result + ((patchedOn == null) ? 0 : patchedOn.hashCode());
        return result;
    }
    
    @Override
    public final boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        if (!(obj instanceof SolutionAssetPatchInfo))
        {
            return false;
        }
        SolutionAssetPatchInfo other = (SolutionAssetPatchInfo) obj;
        // Each field is compared null-safely: two nulls match, and a null never matches a non-null
        // value.
        if (asset == null)
        {
            if (other.asset != null)
            {
                return false;
            }
        }
        else if (!asset.equals(other.asset))
        {
            return false;
        }
        if (functionUid == null)
        {
            if (other.functionUid != null)
            {
                return false;
            }
        }
        else if (!functionUid.equals(other.functionUid))
        {
            return false;
        }
        if (patchedBy == null)
        {
            if (other.patchedBy != null)
            {
                return false;
            }
        }
        else if (!patchedBy.equals(other.patchedBy))
        {
            return false;
        }
        // Timestamp.equals also compares nanoseconds, so a time that lost precision on a round
        // trip makes two otherwise identical records unequal.
        if (patchedOn == null)
        {
            if (other.patchedOn != null)
            {
                return false;
            }
        }
        else if (!patchedOn.equals(other.patchedOn))
        {
            return false;
        }
        return true;
    }

    @Override
    public String toString()
    {
        // Null fields print as the text "null" because StringBuilder.append accepts null
        // references.
        StringBuilder builder = new StringBuilder();
        builder.append("SolutionAssetPatchInfo [functionUid=");
        builder.append(functionUid);
        builder.append(", asset=");
        builder.append(asset);
        builder.append(", patchedOn=");
        builder.append(patchedOn);
        builder.append(", patchedBy=");
        builder.append(patchedBy);
        builder.append("]");
        return builder.toString();
    }
}
