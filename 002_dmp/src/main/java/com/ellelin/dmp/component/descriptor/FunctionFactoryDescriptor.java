package com.ellelin.dmp.component.descriptor;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A function factory: the names of the function interfaces its functions implement (see FunctionFactorySupport).
 */
public class FunctionFactoryDescriptor extends FactoryDescriptor {
	public static final String TYPE = "function";

	private List<String> interfaces = new ArrayList<>();

	public FunctionFactoryDescriptor() {
		super(TYPE);
	}

	public List<String> getInterfaces() {
		return interfaces;
	}

	public void setInterfaces(List<String> interfaces) {
		this.interfaces = interfaces;
	}

	@Override
	public int hashCode() {
		return 31 * super.hashCode() + ((interfaces == null) ? 0 : interfaces.hashCode());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (!(obj instanceof FunctionFactoryDescriptor))
			return false;
		FunctionFactoryDescriptor other = (FunctionFactoryDescriptor) obj;
		if (!other.canEqual(this))
			return false;
		return Objects.equals(interfaces, other.interfaces);
	}

	@Override
	public boolean canEqual(Object other) {
		return (other instanceof FunctionFactoryDescriptor);
	}
}
