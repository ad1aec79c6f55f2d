package com.ellelin.dmp.component.descriptor;

import java.util.Objects;

/**
 * A user interface of a component, at a url relative to the component.
 */
public class UserInterfaceDescriptor extends DescriptorElement {
	public static final String KIND = "ui";

	private String url;

	public UserInterfaceDescriptor() {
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
		if (!(obj instanceof UserInterfaceDescriptor))
			return false;
		UserInterfaceDescriptor other = (UserInterfaceDescriptor) obj;
		if (!other.canEqual(this))
			return false;
		return Objects.equals(url, other.url);
	}

	@Override
	public boolean canEqual(Object other) {
		return (other instanceof UserInterfaceDescriptor);
	}
}
