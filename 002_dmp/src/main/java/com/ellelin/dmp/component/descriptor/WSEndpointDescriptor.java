package com.ellelin.dmp.component.descriptor;

import java.util.Objects;

/**
 * A SOAP web service endpoint, with the url of its WSDL.
 */
public class WSEndpointDescriptor extends EndpointDescriptor {
	public static final String TYPE = "ws";

	private String wsdl;

	public WSEndpointDescriptor() {
		super(TYPE);
	}

	public String getWsdl() {
		return wsdl;
	}

	public void setWsdl(String wsdl) {
		this.wsdl = wsdl;
	}

	@Override
	public int hashCode() {
		return 31 * super.hashCode() + ((wsdl == null) ? 0 : wsdl.hashCode());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (!(obj instanceof WSEndpointDescriptor))
			return false;
		WSEndpointDescriptor other = (WSEndpointDescriptor) obj;
		if (!other.canEqual(this))
			return false;
		return Objects.equals(wsdl, other.wsdl);
	}

	@Override
	public boolean canEqual(Object other) {
		return (other instanceof WSEndpointDescriptor);
	}
}
