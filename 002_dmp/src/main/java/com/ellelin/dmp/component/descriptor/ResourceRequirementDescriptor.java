package com.ellelin.dmp.component.descriptor;

/**
 * The resources an engine asks for (see EngineDescriptor); its properties are kept as read and compared in equals.
 */
public class ResourceRequirementDescriptor extends DescriptorElementBase {

	@Override
	public boolean canEqual(Object other) {
		return (other instanceof ResourceRequirementDescriptor);
	}
}
