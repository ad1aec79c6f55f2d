/*
 * Names the four cluster kinds, turns a name given in any letter case into one of them, and
 * reports that only BATCH is tied to a single solution.
 */
package com.ellelin.dmp.core.spark;

import java.io.Serializable;

public enum ClusterType implements Serializable {
	BATCH("BATCH"), DMN("DMN"), INGRESS("INGRESS"), OPTIMIZE("OPTIMIZE");

	private String value;

	private ClusterType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
	
	/**
	 * Determines if the cluster type is solution independent or per/solution.  
	 * 
	 * @return boolean indicating if solution-specific
	 */
	public boolean isSolutionSpecific() {
		// Only BATCH returns true; DMN, INGRESS and OPTIMIZE fall through to the default.
		switch(this) {
		case BATCH :
			return true;
		default :
			return false;
		}
	}

	/**
	 * The input is upper-cased before each comparison, so "batch" and "Batch" both give BATCH.
	 * Null, or any text matching none of the four values, throws IllegalArgumentException.
	 */
	public static ClusterType create(String type) {
		if (type == null) throw new IllegalArgumentException("Cluster type cannot be null");
		if (type.toUpperCase().equals(BATCH.getValue())) {
			return BATCH;
		} else if (type.toUpperCase().equals(INGRESS.getValue())) {
			return INGRESS;
		} else if (type.toUpperCase().equals(OPTIMIZE.getValue())) {
			return OPTIMIZE;
		} else if (type.toUpperCase().equals(DMN.getValue())) {
			return DMN;
		} else {
			throw new IllegalArgumentException("Invalid cluster type: " + type);
		}
	}
}
