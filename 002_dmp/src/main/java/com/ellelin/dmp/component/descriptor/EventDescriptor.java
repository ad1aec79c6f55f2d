/*
 * Describes an event element whose kind is always "event". It carries an optional key and a
 * design-time flag that defaults to false. Equality and hashing build on the parent's, are final,
 * and use the canEqual check.
 */
package com.ellelin.dmp.component.descriptor;

/**
 * A descriptor of an event, with a design-time activation flag (designTimeEnable)
 * and a key (taken from the id if not provided)
 */
public class EventDescriptor extends DescriptorElement {
	public static final String KIND = "event";

	private String key;

	private boolean designTimeEnable = false;

	public EventDescriptor() {
		this(null);
	}

	/**
	 * The public no-argument constructor passes a null type here. The kind is set after the parent
	 * constructor runs, whether or not a type is given.
	 */
	protected EventDescriptor(String type) {
		super(type);
		setKind(KIND);
	}

	/**
	 * Falls back to the id when no key was set: with key null and id "click" it returns "click".
	 * It returns null only when both are null.
	 */
	public String getKey() {
		if (key != null)
			return key;
		else if (getId() != null)
			return getId();
		else
			return null;
	}

	public void setKey(String key) {
			this.key = key;
		}

	public boolean isDesignTimeEnable() {
		return designTimeEnable;
	}

	public void setDesignTimeEnable(boolean designTimeEnable) {
		this.designTimeEnable = designTimeEnable;
	}

	/**
	 * Hashes the stored key field, not getKey. So an unset key and a key equal to the id give
	 * different results. 1231 and 1237 are the values Boolean.hashCode gives for true and false.
	 */
	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + (designTimeEnable ? 1231 : 1237);
		result = prime * result + ((key == null) ? 0 : key.hashCode());
		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (!(obj instanceof EventDescriptor))
			return false;
		EventDescriptor other = (EventDescriptor) obj;
		// Asks the other object too, so equality stays symmetric when that object's class narrows
		// canEqual.
		if (!other.canEqual(this))
			return false;
		if (designTimeEnable != other.designTimeEnable)
			return false;
		if (key == null) {
			if (other.key != null)
				return false;
		} else if (!key.equals(other.key))
			return false;
		return true;
	}

	@Override
	public boolean canEqual(Object other) {
		return (other instanceof EventDescriptor);
	}
}
