package com.ellelin.dmp.component.descriptor;

/**
 * How an engine scales (see EngineDescriptor); its properties are kept as read and compared in equals.
 */
public class AutoscaleDescriptor extends DescriptorElementBase {

	@Override
	public boolean canEqual(Object other) {
		return (other instanceof AutoscaleDescriptor);
	}
}
