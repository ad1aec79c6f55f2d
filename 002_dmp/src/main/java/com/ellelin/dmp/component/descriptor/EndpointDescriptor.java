package com.ellelin.dmp.component.descriptor;

import java.util.Objects;

/**
 * An endpoint of a component: its url, and the url that takes a batch of requests for it (see DMPBatchFilter).
 */
public class EndpointDescriptor extends DescriptorElement {
	public static final String KIND = "endpoint";

	private String url;
	private String batchUrl;

	public EndpointDescriptor() {
		this(null);
	}

	public EndpointDescriptor(String type) {
		super(type);
		setKind(KIND);
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getBatchUrl() {
		return batchUrl;
	}

	public void setBatchUrl(String batchUrl) {
		this.batchUrl = batchUrl;
	}

	@Override
	public int hashCode() {
		return Objects.hash(super.hashCode(), url, batchUrl);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (!(obj instanceof EndpointDescriptor))
			return false;
		EndpointDescriptor other = (EndpointDescriptor) obj;
		if (!other.canEqual(this))
			return false;
		return Objects.equals(url, other.url) && Objects.equals(batchUrl, other.batchUrl);
	}

	@Override
	public boolean canEqual(Object other) {
		return (other instanceof EndpointDescriptor);
	}
}
