package com.ellelin.dmp.component.descriptor;

import java.util.Objects;

/**
 * The root path (url) under which a component serves its endpoints.
 */
public class InboundRootDescriptor extends DescriptorElement {
	public static final String KIND = "inboundRoot";

	private String url;

	public InboundRootDescriptor() {
		setKind(KIND);
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public int hashCode() {
		return 31 * super.hashCode() + ((url == null) ? 0 : url.hashCode());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (!(obj instanceof InboundRootDescriptor))
			return false;
		InboundRootDescriptor other = (InboundRootDescriptor) obj;
		if (!other.canEqual(this))
			return false;
		return Objects.equals(url, other.url);
	}

	@Override
	public boolean canEqual(Object other) {
		return (other instanceof InboundRootDescriptor);
	}
}
