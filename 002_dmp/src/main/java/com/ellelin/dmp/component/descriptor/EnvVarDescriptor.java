package com.ellelin.dmp.component.descriptor;

/**
 * An environment variable of a component; its other properties are kept as read.
 */
public class EnvVarDescriptor extends DescriptorElement {
	public static final String KIND = "envVar";

	public EnvVarDescriptor() {
		setKind(KIND);
	}
}
