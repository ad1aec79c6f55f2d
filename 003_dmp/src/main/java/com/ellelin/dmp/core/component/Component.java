/*
 * Holds one component's descriptor data as a Jackson-bound bean: size, identifiers, authors,
 * icons, license and documentation URIs, and the contributions and dependencies it declares.
 * Contributions and dependencies arrive through KindAwareDeserializer as mixed objects, and their
 * setters keep only instances of the matching type. equals and hashCode cover all eleven fields
 * plus whatever the NamedElement superclass compares, and canEqual keeps equality symmetric when
 * subclasses take part.
 */
package com.ellelin.dmp.core.component;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.ellelin.dmp.core.component.util.KindAwareDeserializer;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Unknown JSON properties are skipped instead of failing deserialization, so descriptors may carry
 * extra attributes.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Component extends NamedElement
{  
	private Size size;
	private String inboundRoot;
	private String marketUUID;
	private String instanceUUID;
	private String solutionUUID;
	private Collection<Author> authors = new ArrayList<Author>();
	private Collection<Icon> icons;
	private Collection<Contribution> contributions = new ArrayList<Contribution>();
	private Collection<Dependency> dependencies = new ArrayList<Dependency>();
	private URI license;
	private URI documentation;
	 
	/**
	 * All four collections start as empty ArrayLists rather than null, but the plain setters can
	 * still replace them with null, which hashCode, equals and toString tolerate.
	 */
	public Component()
	{
	    icons = new ArrayList<Icon>();
	}
	
	public Collection<Author> getAuthors ()
	{
		return authors;
	}

	public Collection<Contribution>getContributions ()
	{
		return contributions;
	}

	public Collection<Dependency>getDependencies ()
	{
		return dependencies;
	}

	public URI getDocumentation ()
	{
		return documentation;
	}

	public Collection<Icon> getIcons ()
	{
		return icons;
	}

	public String getInboundRoot ()
	{
		return inboundRoot;
	}

	public String getInstanceUUID ()
	{
		return instanceUUID;
	}

	public URI getLicense ()
	{
		return license;
	}

	public String getMarketUUID ()
	{
		return marketUUID;
	}

	public Size getSize ()
	{
		return size;
	}

	public String getSolutionUUID ()
	{
		return solutionUUID;
	}

	/**
	 * Stores the caller's collection itself, so later changes by the caller show through
	 * getAuthors; setIcons behaves the same way.
	 */
	public void setAuthors (Collection<Author> authors)
	{
		this.authors = authors;
	}

	/**
	 * Always builds a fresh list, so the incoming collection is never kept. Anything that is not a
	 * Contribution is dropped without error. For example, [Contribution A, Dependency B, "x"]
	 * leaves only A, and null input leaves an empty list.
	 */
	@JsonDeserialize(using=KindAwareDeserializer.class)
	public void setContributions (Collection<Object> objects)
	{
	    Collection<Contribution> contribs = new ArrayList<Contribution>();
	    
	    if (objects != null)
	    {
		for (Object o : objects)
		{
		    if (o instanceof Contribution)
		    {
			contribs.add((Contribution)o);
		    }
		}		
	    }
	    contributions = contribs;
	}

	/**
	 * Same filtering as setContributions, keeping only Dependency instances; null input gives an
	 * empty list.
	 */
	@JsonDeserialize(using=KindAwareDeserializer.class)
	public void setDependencies (Collection<Object> objects)
	{
	    Collection<Dependency> depends = new ArrayList<Dependency>();
	    
	    if (objects != null)
	    {
		for (Object o : objects)
		{
		    if (o instanceof Dependency)
		    {
			depends.add((Dependency)o);
		    }
		}
	    }
	    dependencies = depends;
	}

	public void setDocumentation (URI documentation)
	{
		this.documentation = documentation;
	}

	public void setIcons (Collection<Icon> icons)
	{
		this.icons = icons;
	}

	public void setInboundRoot (String inboundRoot)
	{
		this.inboundRoot = inboundRoot;
	}


	public void setInstanceUUID (String instanceUUID)
	{
		this.instanceUUID = instanceUUID;
	}

	public void setLicense (URI license)
	{
		this.license = license;
	}


	public void setMarketUUID (String marketUUID)
	{
		this.marketUUID = marketUUID;
	}

	public void setSize (Size size)
	{
		this.size = size;
	}

	public void setSolutionUUID (String solutionUUID)
	{
		this.solutionUUID = solutionUUID;
	}

	/**
	 * Starts from the superclass hash and folds in each field with multiplier 31, using 0 for
	 * null. The fields here must stay the same as those equals compares, or equal objects could
	 * hash apart.
	 */
	public int hashCode() {
	    final int prime = 31;
	    int result = super.hashCode();
	    result = prime * result + ((authors == null) ? 0 : authors.hashCode());
	    result = prime * result + ((contributions == null) ? 0 : contributions.hashCode());
	    result = prime * result + ((dependencies == null) ? 0 : dependencies.hashCode());
	    result = prime * result + ((documentation == null) ? 0 : documentation.hashCode());
	    result = prime * result + ((icons == null) ? 0 : icons.hashCode());
	    result = prime * result + ((inboundRoot == null) ? 0 : inboundRoot.hashCode());
	    result = prime * result + ((instanceUUID == null) ? 0 : instanceUUID.hashCode());
	    result = prime * result + ((license == null) ? 0 : license.hashCode());
	    result = prime * result + ((marketUUID == null) ? 0 : marketUUID.hashCode());
	    result = prime * result + ((size == null) ? 0 : size.hashCode());
	    result = prime * result + ((solutionUUID == null) ? 0 : solutionUUID.hashCode());
	    return result;
	}

	@Override
	public boolean equals(Object obj) {
	    if (this == obj)
		return true;
	    if (!super.equals(obj))
		return false;
	    if (!(obj instanceof Component))
		return false;
	    Component other = (Component) obj;
	    // Asking the other object whether it accepts this one keeps equals symmetric: a subclass
	    // that overrides canEqual to require its own type will refuse a plain Component from
	    // either side.
	    if (!other.canEqual(this))
		return false;
	    // With the default ArrayLists, collection equality is order-sensitive, so the same authors
	    // in a different order make two components unequal.
	    if (authors == null) {
		if (other.authors != null)
		    return false;
	    } else if (!authors.equals(other.authors))
		return false;
	    if (contributions == null) {
		if (other.contributions != null)
		    return false;
	    } else if (!contributions.equals(other.contributions))
		return false;
	    if (dependencies == null) {
		if (other.dependencies != null)
		    return false;
	    } else if (!dependencies.equals(other.dependencies))
		return false;
	    if (documentation == null) {
		if (other.documentation != null)
		    return false;
	    } else if (!documentation.equals(other.documentation))
		return false;
	    if (icons == null) {
		if (other.icons != null)
		    return false;
	    } else if (!icons.equals(other.icons))
		return false;
	    if (inboundRoot == null) {
		if (other.inboundRoot != null)
		    return false;
	    } else if (!inboundRoot.equals(other.inboundRoot))
		return false;
	    if (instanceUUID == null) {
		if (other.instanceUUID != null)
		    return false;
	    } else if (!instanceUUID.equals(other.instanceUUID))
		return false;
	    if (license == null) {
		if (other.license != null)
		    return false;
	    } else if (!license.equals(other.license))
		return false;
	    if (marketUUID == null) {
		if (other.marketUUID != null)
		    return false;
	    } else if (!marketUUID.equals(other.marketUUID))
		return false;
	    if (size != other.size)
		return false;
	    if (solutionUUID == null) {
		if (other.solutionUUID != null)
		    return false;
	    } else if (!solutionUUID.equals(other.solutionUUID))
		return false;
	    return true;
	}

	/**
	 * A subclass that adds state to equals should override this to accept only its own type, which
	 * makes the check in equals work.
	 */
	public boolean canEqual(Object other) {
	    return (other instanceof Component);
	}

	public String toString() {
	    return "Component [size=" + size + ", inboundRoot=" + inboundRoot + ", marketUUID=" + marketUUID
		    + ", instanceUUID=" + instanceUUID + ", solutionUUID=" + solutionUUID + ", authors=" + authors
		    + ", icons=" + icons + ", contributions=" + contributions + ", dependencies=" + dependencies
		    + ", license=" + license + ", documentation=" + documentation + "]";
	}
	
}
