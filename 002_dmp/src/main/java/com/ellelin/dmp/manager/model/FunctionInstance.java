package com.ellelin.dmp.manager.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.ellelin.dmp.component.descriptor.FunctionFactoryDescriptor;

/**
 * A function made by a component's function factory; the factory's descriptor names the events it produces.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FunctionInstance {

	private FunctionFactoryDescriptor factoryDescriptor;

	public FunctionFactoryDescriptor getFactoryDescriptor() {
		return factoryDescriptor;
	}

	public void setFactoryDescriptor(FunctionFactoryDescriptor factoryDescriptor) {
		this.factoryDescriptor = factoryDescriptor;
	}
}
