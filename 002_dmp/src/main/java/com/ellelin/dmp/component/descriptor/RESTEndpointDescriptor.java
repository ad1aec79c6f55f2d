package com.ellelin.dmp.component.descriptor;

public class RESTEndpointDescriptor extends EndpointDescriptor {
	public static final String TYPE = "rest";

	public RESTEndpointDescriptor() {
		super(TYPE);
	}
}
