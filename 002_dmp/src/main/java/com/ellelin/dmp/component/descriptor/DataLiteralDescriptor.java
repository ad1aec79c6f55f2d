package com.ellelin.dmp.component.descriptor;

import java.util.Objects;

/**
 * One allowed value of a data element (see DataElementDescriptor.validateValue).
 */
public class DataLiteralDescriptor extends DescriptorElement {
	public static final String KIND = "literal";

	private Object value;

	public DataLiteralDescriptor() {
		setKind(KIND);
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	@Override
	public int hashCode() {
		return 31 * super.hashCode() + ((value == null) ? 0 : value.hashCode());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (!(obj instanceof DataLiteralDescriptor))
			return false;
		DataLiteralDescriptor other = (DataLiteralDescriptor) obj;
		if (!other.canEqual(this))
			return false;
		return Objects.equals(value, other.value);
	}

	@Override
	public boolean canEqual(Object other) {
		return (other instanceof DataLiteralDescriptor);
	}
}
