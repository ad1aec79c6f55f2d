/*
 * Describes an idle policy of kind "idlePolicy". It holds a list of metrics, a scope defaulting to
 * "component" and an enabled flag defaulting to true. Both constructors set the kind after the
 * parent constructor runs.
 */
package com.ellelin.dmp.component.descriptor;

import java.util.List;
import java.util.Objects;

public class IdlePolicyDescriptor extends DescriptorElement {

	private List<IdleMetricDescriptor> metrics;

	private String scope = "component";

	/**
	 * Boxed, so it can hold null. It starts as true only because of this initializer.
	 */
	private Boolean idlerEnabled = true;

	public List<IdleMetricDescriptor> getMetrics() {
		return metrics;
	}

	public static final String KIND = "idlePolicy";

	public IdlePolicyDescriptor() {
		setKind(KIND);
	}

	protected IdlePolicyDescriptor(String type) {
		super(type);
		setKind(KIND);
	}

	public void setMetrics(List<IdleMetricDescriptor> metrics) {
		this.metrics = metrics;
	}

	@Override
	public String getScope() {
		return scope;
	}

	/**
	 * Overrides the parent's scope accessors, so scope is read from and written to this class's
	 * own field with its own default.
	 */
	@Override
	public void setScope(String scope) {
		this.scope = scope;
	}

	public Boolean getIdlerEnabled() {
		return idlerEnabled;
	}

	public void setIdlerEnabled(Boolean idlerEnabled) {
		this.idlerEnabled = idlerEnabled;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof IdlePolicyDescriptor)) return false;
		if (!super.equals(o)) return false;
		IdlePolicyDescriptor that = (IdlePolicyDescriptor) o;
		// Combines the parent's equality with the metrics list. Objects.equals treats two null
		// lists as equal.
		return Objects.equals(metrics, that.metrics);
	}

	@Override
	public int hashCode() {
		return Objects.hash(super.hashCode(), metrics);
	}
}
