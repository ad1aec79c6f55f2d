package com.ellelin.dmp.component.descriptor;

import java.util.Objects;

/**
 * A data schema: its data elements are its dependencies.
 */
public class DataSchemaDescriptor extends DescriptorElement {
	public static final String KIND = "schema";

	private String url;

	public DataSchemaDescriptor() {
		this(null);
	}

	public DataSchemaDescriptor(String type) {
		super(type);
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
		if (!(obj instanceof DataSchemaDescriptor))
			return false;
		DataSchemaDescriptor other = (DataSchemaDescriptor) obj;
		if (!other.canEqual(this))
			return false;
		return Objects.equals(url, other.url);
	}

	@Override
	public boolean canEqual(Object other) {
		return (other instanceof DataSchemaDescriptor);
	}
}
