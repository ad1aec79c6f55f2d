/*
 * Holds one named idle metric: a numeric measure plus two millisecond periods. Equality and
 * hashing are value-based, layered on the parent's.
 */
package com.ellelin.dmp.component.descriptor;

import java.util.Objects;

public class IdleMetricDescriptor extends DescriptorElementBase {

	private String name;

	private double idleMeasure;

	private long idleTimeMS;

	private long busyFactorPeriodMS;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getIdleMeasure() {
		return idleMeasure;
	}

	public void setIdleMeasure(double idleMeasure) {
		this.idleMeasure = idleMeasure;
	}

	public long getIdleTimeMS() {
		return idleTimeMS;
	}

	public void setIdleTimeMS(long idleTimeMS) {
		this.idleTimeMS = idleTimeMS;
	}

	public long getBusyFactorPeriodMS() {
		return busyFactorPeriodMS;
	}

	public void setBusyFactorPeriodMS(long busyFactorPeriodMS) {
		this.busyFactorPeriodMS = busyFactorPeriodMS;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof IdleMetricDescriptor)) return false;
		if (!super.equals(o)) return false;
		IdleMetricDescriptor that = (IdleMetricDescriptor) o;
		// Double.compare, unlike ==, treats NaN as equal to NaN and 0.0 as different from -0.0.
		return Double.compare(that.idleMeasure, idleMeasure) == 0 && idleTimeMS == that.idleTimeMS && busyFactorPeriodMS == that.busyFactorPeriodMS && Objects.equals(name, that.name);
	}

	@Override
	public int hashCode() {
		// Objects.hash boxes each field. It uses the same fields equals compares, so equal objects
		// get equal hashes.
		return Objects.hash(super.hashCode(), name, idleMeasure, idleTimeMS, busyFactorPeriodMS);
	}
}
