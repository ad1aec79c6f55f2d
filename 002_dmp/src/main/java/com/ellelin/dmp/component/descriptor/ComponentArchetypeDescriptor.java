/*
 * Archetype descriptor of kind "component" that adds a role id and an upgrade exclusion list. It
 * can fold a sub-component's contributions and dependencies into its own, and it can build full
 * URLs from a host URL. Merging runs through mergeSubComponentDescriptor, then
 * mergeDescriptorElements, then processSubComponentDescriptorElementUrls. That last step rewrites
 * the relative URLs of incoming elements under the inbound root via addInboundRoot and joinPaths.
 * resolveUrl works separately: it looks up the inbound root contribution for an environment and
 * places it between the host URL and a relative path.
 */
package com.ellelin.dmp.component.descriptor;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ComponentArchetypeDescriptor extends ArchetypeDescriptor
{
    private List<String> excludeFromUpgrade;

    private String roleId;

    public ComponentArchetypeDescriptor()
    {
        this(null);
    }

    public ComponentArchetypeDescriptor(String type)
    {
        super("component", type);
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((excludeFromUpgrade == null) ? 0 : excludeFromUpgrade.hashCode());
        result = prime * result + ((roleId == null) ? 0 : roleId.hashCode());
        return result;
    }

    /**
     * Follows the same order as the other archetype descriptors: inherited fields, then the
     * symmetric canEqual check, then the exclusion list (order-sensitive list equality) and the
     * role id.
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

        if (!(obj instanceof ComponentArchetypeDescriptor))
        {
            return false;
        }

        ComponentArchetypeDescriptor other = (ComponentArchetypeDescriptor) obj;
        if (!other.canEqual(this))
        {
            return false;
        }

        if (excludeFromUpgrade == null)
        {
            if (other.excludeFromUpgrade != null)
            {
                return false;
            }
        } else if (!excludeFromUpgrade.equals(other.excludeFromUpgrade))
        {
            return false;
        }

        if (roleId == null)
        {
            if (other.roleId != null)
            {
                return false;
            }
        } else if (!roleId.equals(other.roleId))
        {
            return false;
        }

        return true;
    }

    @Override
    public boolean canEqual(Object other)
    {
        return other instanceof ComponentArchetypeDescriptor;
    }

    public List<String> getExcludeFromUpgrade()
    {
        return excludeFromUpgrade;
    }

    public void setExcludeFromUpgrade(List<String> excludeFromUpgrade)
    {
        this.excludeFromUpgrade = excludeFromUpgrade;
    }

    /**
     * Strips one leading slash so the root joins as a relative prefix, e.g. "/api" becomes "api".
     * The sub-component's inbound root contributions and engine dependencies are not carried over.
     * Its elements are added as the same objects and have their URLs rewritten in place, so the
     * sub-component descriptor changes too. resolveParentReferences runs last, once both lists are
     * final.
     */
    public void mergeSubComponentDescriptor(ComponentArchetypeDescriptor subComponentDescriptor, String inboundRoot)
    {
        if ((inboundRoot != null) && inboundRoot.startsWith("/"))
        {
            inboundRoot = inboundRoot.substring(1);
        }
        setContributions(
            mergeDescriptorElements(getContributions(), subComponentDescriptor.getContributions(), Arrays.asList(InboundRootDescriptor.KIND), inboundRoot));
        setDependencies(
            mergeDescriptorElements(getDependencies(), subComponentDescriptor.getDependencies(), Arrays.asList("engine"), inboundRoot));
        resolveParentReferences();
    }

    private List<DescriptorElement> mergeDescriptorElements(
        List<DescriptorElement> result,
        List<DescriptorElement> newElements,
        List<String> excludeKinds,
        String inboundRoot)
    {
        // A null or empty incoming list returns the existing list unchanged, and that list may
        // itself be null.
        if ((newElements != null) && (newElements.size() > 0))
        {

            // When a list already exists it is extended in place, so the object returned by the
            // getter is itself modified.
            if (result == null)
            {
                result = new ArrayList<DescriptorElement>();
            }

            // Within one incoming list, a later element replaces an earlier one with the same id,
            // because the removal scan also covers elements added in this loop. Elements with a
            // null id are always appended.
            for (DescriptorElement el : newElements)
            {
                if (excludeKinds != null && excludeKinds.contains(el.getKind()))
                {
                    continue;
                }

                // an element with the same id replaces the existing one
                if (el.getId() != null)
                {
                    // Every existing element with that id is removed, not only the first one
                    // found.
                    for (Iterator<DescriptorElement> it = result.iterator(); it.hasNext(); )
                    {
                        DescriptorElement other = it.next();
                        if (el.getId().equals(other.getId()))
                        {
                            it.remove();
                        }
                    }
                }

                result.add(processSubComponentDescriptorElementUrls(el, inboundRoot));
            }

        }
        return result;
    }

    /**
     * Recurses into nested dependencies and contributions so every URL in the element tree gets
     * the root, and returns the same element it was given.
     */
    private DescriptorElement processSubComponentDescriptorElementUrls(DescriptorElement el, String inboundRoot)
    {

        if (inboundRoot == null)
        {
            return el;
        }

        if (el instanceof DataSchemaDescriptor)
        {
            DataSchemaDescriptor schema = (DataSchemaDescriptor) el;
            schema.setUrl(addInboundRoot(schema.getUrl(), inboundRoot));
        } else if (el instanceof EndpointDescriptor)
        {
            EndpointDescriptor endpoint = (EndpointDescriptor) el;
            endpoint.setUrl(addInboundRoot(endpoint.getUrl(), inboundRoot));
        } else if (el instanceof FactoryDescriptor)
        {
            FactoryDescriptor factory = (FactoryDescriptor) el;
            factory.setUrl(addInboundRoot(factory.getUrl(), inboundRoot));
        } else if (el instanceof UserInterfaceDescriptor)
        {
            UserInterfaceDescriptor ui = (UserInterfaceDescriptor) el;
            ui.setUrl(addInboundRoot(ui.getUrl(), inboundRoot));
        }

        // A separate check rather than another else branch, so an element matching one of the
        // types above and this one gets both its url and its wsdl rewritten.
        if (el instanceof WSEndpointDescriptor)
        {
            WSEndpointDescriptor endpoint = (WSEndpointDescriptor) el;
            endpoint.setWsdl(addInboundRoot(endpoint.getWsdl(), inboundRoot));
        }

        List<DescriptorElement> dependencies = el.getDependencies();
        if (dependencies != null)
        {
            for (DescriptorElement dependency : dependencies)
            {
                processSubComponentDescriptorElementUrls(dependency, inboundRoot);
            }
        }

        List<DescriptorElement> contributions = el.getContributions();
        if (contributions != null)
        {
            for (DescriptorElement contribution : contributions)
            {
                processSubComponentDescriptorElementUrls(contribution, inboundRoot);
            }
        }

        return el;
    }

    /**
     * Leaves absolute http and https URLs, URLs already starting with the root, and null
     * unchanged. With root "api", "schema.json" and "/schema.json" both become "api/schema.json",
     * while "api/schema.json" is kept as is.
     */
    private String addInboundRoot(String url, String inboundRoot)
    {
        if ((url != null) && !url.startsWith("http:") && !url.startsWith("https:") && !url.startsWith(inboundRoot))
        {
            url = joinPaths(inboundRoot, url);
        }
        return url;
    }

    /**
     * Joins with exactly one slash between the parts, so "a/" with "/b", "a" with "b" and "a/"
     * with "b" all give "a/b". A null first part returns the second part, and a null second part
     * returns the first.
     */
    private String joinPaths(String path1, String path2)
    {
        String separator = "/";
        String result = path1;

        if (result == null)
        {
            result = path2;
        } else if (path2 != null)
        {
            if (result.endsWith(separator))
            {
                if (path2.startsWith(separator))
                {
                    result = result.substring(0, result.length() - separator.length());
                }
            } else if (!path2.startsWith(separator))
            {
                result += separator;
            }

            result += path2;
        }

        return result;
    }

    public String getRoleId()
    {
        return roleId;
    }

    public void setRoleId(String roleId)
    {
        this.roleId = roleId;
    }

    public String resolveUrl(String hostUrl, String relativeUrl, String env)
    {
        InboundRootDescriptor root = (InboundRootDescriptor) findDescriptorElement(
            getContributions(),
            InboundRootDescriptor.KIND,
            null,
            env);

        String result = hostUrl;
        if (result != null)
        {
            if (!result.endsWith("/"))
            {
                result += "/";
            }
            if ((root != null) && StringUtils.isNotBlank(root.getUrl()))
            {
                String rootUrl = root.getUrl();
                if (rootUrl.startsWith("/"))
                {
                    rootUrl = rootUrl.substring(1);
                }
                result += rootUrl;
            }

            if (relativeUrl != null)
            {
                if (!result.endsWith("/") && !relativeUrl.startsWith("/"))
                {
                    result += "/";
                }
                // Drops the relative path's leading slash when the result already ends in one, so
                // no double slash appears.
                result += (result.endsWith("/") && relativeUrl.startsWith("/")) ? relativeUrl.substring(1) : relativeUrl;
            } else if (!result.endsWith("/"))
            {
                result += "/";
            }

        }
        return result;
    }

    /**
     * The upgrade exclusion list is left out.
     */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("{").append("id: ").append(getId()).append(", name: ").append(getName()).append(", roleId: ").append(getRoleId()).append(
            ", kind: ").append(getKind()).append(", type: ").append(getType()).append(", groupId: ").append(getGroupId()).append(
            ", artifactId: ").append(getArtifactId()).append(", version: ").append(getVersion()).append(
            ", prototypeUUID: ").append(getPrototypeUUID())
            .append("}");
        return sb.toString();
    }
}
