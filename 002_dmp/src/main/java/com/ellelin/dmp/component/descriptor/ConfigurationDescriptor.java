/*
 * Descriptor element of kind "configuration" that carries a type and a URL. Both constructors set
 * the kind, and the type constants name two revision types.
 */
package com.ellelin.dmp.component.descriptor;

public class ConfigurationDescriptor extends DescriptorElement
{
    public static final String KIND = "configuration";
    public static final String TYPE_COMPONENT_REVISION = "componentRevision";
    public static final String TYPE_SOLUTION_REVISION = "solutionRevision";

    private String url;

    @Override
    public final boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (!super.equals(o))
        {
            return false;
        }
        if (!(o instanceof ConfigurationDescriptor))
        {
            return false;
        }

        ConfigurationDescriptor that = (ConfigurationDescriptor) o;

        return (url != null) ? url.equals(that.url) : that.url == null;

    }

    @Override
    public final int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + ((url != null) ? url.hashCode() : 0);
        return result;
    }

    /**
     * Shows only the type and url, not the inherited id or kind.
     */
    @Override
    public String toString()
    {
        return "ConfigurationDescriptor{" +
            "type=" + getType() +
            ", url=" + url +
            '}';
    }

    public ConfigurationDescriptor()
    {
        setKind(KIND);
    }

    /**
     * Calls this() first so the kind is set before the type and url.
     */
    public ConfigurationDescriptor(String type, String url)
    {
        this();
        setType(type);
        setUrl(url);
    }

    @Override
    public boolean canEqual(Object other)
    {
        return other instanceof ConfigurationDescriptor;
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
