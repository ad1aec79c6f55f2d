package com.ellelin.dmp.component.descriptor;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of the descriptor beans: keeps the properties a class does not declare, so that they are
 * written back unchanged.
 */
public class DescriptorElementBase {

	private Map<String, Object> properties = new LinkedHashMap<>();

	@JsonAnyGetter
	public Map<String, Object> any() {
		return properties;
	}

	@JsonAnySetter
	public void set(String name, Object value) {
		properties.put(name, value);
	}

	@Override
	public int hashCode() {
		return properties.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof DescriptorElementBase))
			return false;
		DescriptorElementBase other = (DescriptorElementBase) obj;
		if (!other.canEqual(this))
			return false;
		return properties.equals(other.properties);
	}

	public boolean canEqual(Object other) {
		return (other instanceof DescriptorElementBase);
	}
}
