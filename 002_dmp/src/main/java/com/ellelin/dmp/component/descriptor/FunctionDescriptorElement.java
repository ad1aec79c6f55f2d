/*
 * Wraps a FunctionDescriptor as a model element of kind "function". Jackson flattens the wrapped
 * descriptor's properties into this element's JSON. Id, name and description live on the element.
 * asStaticFunction copies them into the wrapped descriptor before handing it out.
 */
package com.ellelin.dmp.component.descriptor;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.ellelin.dmp.functions.descriptor.FunctionDescriptor;

import java.util.Map;
import java.util.Objects;

/**
 *  Describes a function descriptor element descriptor in a model. Keeps all supported properties in {@link FunctionDescriptor} as internal field
 */
public class FunctionDescriptorElement extends DescriptorElement {
	public static final String KIND = "function";

	/**
	 * The wrapped descriptor's id, name and description are left out of the flattened output. The
	 * element's own values are the ones that show.
	 */
	@JsonUnwrapped
	@JsonIgnoreProperties({"id", "name", "description"})
	private FunctionDescriptor functionDescriptor;

	public FunctionDescriptorElement() {
		setKind(KIND);
		this.functionDescriptor = new FunctionDescriptor();
	}

	/**
	 * Delegates to the parent's extra-property map. It is annotated to ignore the listed
	 * function-specific names.
	 */
	@Override
	@JsonAnyGetter
	@JsonIgnoreProperties({"factory", "pushInterface", "configure", "artifact", "url", "multipleArgs", "multipleOutputs", "interface", "implementation", "options"})
	public Map<String, Object> any() {
		return super.any();
	}

	/**
	 * Mutates and returns the held descriptor itself, not a copy, so every call overwrites the
	 * same object. It always forces configure to false, whatever was set before.
	 */
	@JsonIgnore
	public FunctionDescriptor asStaticFunction() {
		functionDescriptor.setId(getId());
		functionDescriptor.setName(getName());
		functionDescriptor.setDescription(getDescription());
		functionDescriptor.setConfigure(false);
		return functionDescriptor;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof FunctionDescriptorElement)) return false;
		if (!super.equals(o)) return false;
		FunctionDescriptorElement element = (FunctionDescriptorElement) o;
		// Compares the wrapped descriptors once the parent's fields match. The constructor makes
		// the field non-null.
		return functionDescriptor.equals(element.functionDescriptor);
	}

	@Override
	public int hashCode() {
		return Objects.hash(super.hashCode(), functionDescriptor);
	}

}
