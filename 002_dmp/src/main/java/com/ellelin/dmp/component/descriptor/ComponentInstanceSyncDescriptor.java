package com.ellelin.dmp.component.descriptor;

/**
 * How the instances of an engine are kept in step (see EngineDescriptor); its properties are kept as read and compared in equals.
 */
public class ComponentInstanceSyncDescriptor extends DescriptorElementBase {

	@Override
	public boolean canEqual(Object other) {
		return (other instanceof ComponentInstanceSyncDescriptor);
	}
}
