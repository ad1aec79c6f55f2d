package com.ellelin.dmp.component.descriptor;

/**
 * A volume mounted into an engine (see EngineDescriptor); its properties are kept as read and compared in equals.
 */
public class VolumeDescriptor extends DescriptorElementBase {

	@Override
	public boolean canEqual(Object other) {
		return (other instanceof VolumeDescriptor);
	}
}
