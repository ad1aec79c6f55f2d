package com.ellelin.dmp.component.descriptor;

import java.util.Objects;

/**
 * A factory of a component, at a url relative to the component. A factory is active unless the component's
 * configuration is locked (see DMPComponentLCMFilter).
 */
public class FactoryDescriptor extends DescriptorElement {
	public static final String KIND = "factory";

	private String url;
	private boolean active = true;

	public FactoryDescriptor() {
		this(null);
	}

	public FactoryDescriptor(String type) {
		super(type);
		setKind(KIND);
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	@Override
	public int hashCode() {
		return Objects.hash(super.hashCode(), url, active);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (!(obj instanceof FactoryDescriptor))
			return false;
		FactoryDescriptor other = (FactoryDescriptor) obj;
		if (!other.canEqual(this))
			return false;
		return active == other.active && Objects.equals(url, other.url);
	}

	@Override
	public boolean canEqual(Object other) {
		return (other instanceof FactoryDescriptor);
	}
}
