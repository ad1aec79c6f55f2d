/*
 * Concrete component descriptor that adds component and instance identifiers, plus a deprecated
 * request URI and instance list, and reads itself from JSON. Every fromJSON overload deserializes
 * through the shared DMPObjectMapper instance, and the class annotation makes it skip unknown JSON
 * properties. The no-argument load finds the data directory at run time and reads its
 * component.json through load(String), which turns a missing or unreadable file into null.
 */
package com.ellelin.dmp.component.descriptor;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.ellelin.dmp.context.DMPObjectMapper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class ComponentDescriptor extends ComponentArchetypeDescriptor
{
    private String componentUUID;
    private String instanceUUID;

    @Deprecated
    private String requestURI;

    @Deprecated
    private List<ComponentDescriptor> instances;

    public ComponentDescriptor()
    {
        this(null);
    }

    public ComponentDescriptor(String type)
    {
        super(type);
    }

    public String getInstanceUUID()
    {
        return instanceUUID;
    }

    public void setInstanceUUID(String instanceUUID)
    {
        this.instanceUUID = instanceUUID;
    }

    @Deprecated
    public List<ComponentDescriptor> getInstances()
    {
        return instances;
    }

    @Deprecated
    public void setInstances(List<ComponentDescriptor> instances)
    {
        this.instances = instances;
    }

    /**
     * The data directory string is joined directly to "DMP-INF/component.json", so it must end
     * with a path separator. If the class or method cannot be found, or the call throws, the
     * failure is wrapped in IllegalStateException. A missing or unparsable file instead yields
     * null through load(String).
     */
    public static ComponentDescriptor load()
    {
        try
        {
            // ConfigUtil is looked up reflectively to avoid a compile-time dependency
            Class configUtil = Class.forName("com.ellelin.dmp.core.ConfigUtil");
            Method getDmpDataDir = configUtil.getMethod("getDmpDataDir");
            String dmpDataDir = (String) getDmpDataDir.invoke(null);
            String configFilePath = dmpDataDir + "DMP-INF/component.json";
            return load(configFilePath);
        } catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns null both when the file does not exist and when parsing fails, so callers cannot
     * tell the two cases apart.
     */
    public static ComponentDescriptor load(String configFilePath)
    {
        ComponentDescriptor componentDescriptor = null;
        File configFile = new File(configFilePath);
        if (configFile.exists())
        {
            try
            {
                componentDescriptor = ComponentDescriptor.fromJSON(configFile);
            } catch (Exception e)
            {
                // an unparsable file yields null
            }
        }
        return componentDescriptor;
    }

    /**
     * Extends the inherited hash with the same four fields that equals compares.
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((this.componentUUID == null) ? 0 : this.componentUUID.hashCode());
        result = prime * result + ((this.instanceUUID == null) ? 0 : this.instanceUUID.hashCode());
        result = prime * result + ((this.instances == null) ? 0 : this.instances.hashCode());
        result = prime * result + ((this.requestURI == null) ? 0 : this.requestURI.hashCode());

        return result;
    }

    /**
     * Compares inherited fields first, then applies the symmetric canEqual check, then compares
     * the identifiers and deprecated fields one by one, with each null matching only null.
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

        if (!(obj instanceof ComponentDescriptor))
        {
            return false;
        }

        ComponentDescriptor other = (ComponentDescriptor) obj;
        if (!other.canEqual(this))
        {
            return false;
        }

        if (this.componentUUID == null)
        {
            if (other.componentUUID != null)
            {
                return false;
            }
        } else if (!this.componentUUID.equals(other.componentUUID))
        {
            return false;
        }

        if (this.instanceUUID == null)
        {
            if (other.instanceUUID != null)
            {
                return false;
            }
        } else if (!this.instanceUUID.equals(other.instanceUUID))
        {
            return false;
        }

        if (this.instances == null)
        {
            if (other.instances != null)
            {
                return false;
            }
        } else if (!this.instances.equals(other.instances))
        {
            return false;
        }

        if (this.requestURI == null)
        {
            if (other.requestURI != null)
            {
                return false;
            }
        } else if (!this.requestURI.equals(other.requestURI))
        {
            return false;
        }

        return true;
    }

    @Override
    public boolean canEqual(Object other)
    {
        return other instanceof ComponentDescriptor;
    }

    public String getComponentUUID()
    {
        return componentUUID;
    }

    public void setComponentUUID(String componentUUID)
    {
        this.componentUUID = componentUUID;
    }

    @Deprecated
    public String getRequestURI()
    {
        return requestURI;
    }

    @Deprecated
    public void setRequestURI(String requestURI)
    {
        this.requestURI = requestURI;
    }

    /**
     * Throws on malformed JSON or on values that cannot be mapped to descriptor fields. This
     * overload parses its argument as JSON text, not as a file path.
     */
    public static ComponentDescriptor fromJSON(String src) throws JsonMappingException, JsonParseException,
            IOException
    {
        return DMPObjectMapper.getInstance().readValue(src, ComponentDescriptor.class);
    }

    public static ComponentDescriptor fromJSON(File src) throws JsonMappingException, JsonParseException,
            IOException
    {
        return DMPObjectMapper.getInstance().readValue(src, ComponentDescriptor.class);
    }

    public static ComponentDescriptor fromJSON(InputStream src) throws JsonMappingException, JsonParseException,
            IOException
    {
        return DMPObjectMapper.getInstance().readValue(src, ComponentDescriptor.class);
    }

    public static ComponentDescriptor fromJSON(URL src) throws JsonMappingException, JsonParseException,
            IOException
    {
        return DMPObjectMapper.getInstance().readValue(src, ComponentDescriptor.class);
    }
}
