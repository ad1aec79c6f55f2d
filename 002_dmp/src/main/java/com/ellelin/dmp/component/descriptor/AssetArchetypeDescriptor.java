/*
 * Archetype descriptor of kind "asset" that adds a URL to the inherited coordinates and can be
 * filled from an asset id or from a whole asset descriptor.
 */
package com.ellelin.dmp.component.descriptor;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.ellelin.dmp.functions.descriptor.AssetDescriptor;
import com.ellelin.dmp.functions.descriptor.AssetId;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AssetArchetypeDescriptor extends ArchetypeDescriptor
{

    private String url;

    public AssetArchetypeDescriptor()
    {
        // The cast selects the String constructor; a bare null would be ambiguous with the
        // AssetDescriptor constructor.
        this((String) null);
    }

    public AssetArchetypeDescriptor(String type)
    {
        super("asset", type);
    }

    /**
     * A null asset id leaves the group id, artifact id and version unset.
     */
    public AssetArchetypeDescriptor(String type, AssetId assetId)
    {
        this(type);
        if (assetId != null)
        {
            this.setGroupId(assetId.getGroupId());
            this.setArtifactId(assetId.getArtifactId());
            this.setVersion(assetId.getVersion());
        }
    }

    /**
     * The asset must be non-null, since its type, id and url are read without a check.
     */
    public AssetArchetypeDescriptor(AssetDescriptor asset)
    {
        this(asset.getType(), asset.getId());
        setUrl(asset.getUrl());
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((url != null) ? url.hashCode() : 0);
        return result;
    }

    /**
     * Checks the inherited fields first. It then calls other.canEqual(this), so a subclass that
     * overrides canEqual can refuse equality in both directions. Only after that is the url
     * compared, with two null urls counting as equal.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }

        if (!super.equals(obj))
        {
            return false;
        }

        if (!(obj instanceof AssetArchetypeDescriptor))
        {
            return false;
        }

        AssetArchetypeDescriptor other = (AssetArchetypeDescriptor) obj;
        if (!other.canEqual(this))
        {
            return false;
        }

        return (url != null) ? url.equals(other.url) : other.url == null;
    }

    @Override
    public boolean canEqual(Object other)
    {
        return other instanceof AssetArchetypeDescriptor;
    }

    /**
     * @return the url
     */
    public String getUrl()
    {
        return url;
    }

    /**
     * @param url the url to set
     */
    public void setUrl(String url)
    {
        this.url = url;
    }
}
