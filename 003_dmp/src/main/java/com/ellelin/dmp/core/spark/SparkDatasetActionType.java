/*
 * Lists the two dataset action kinds. Jackson reads and writes them as the lowercase names
 * "select" and "explode", and create maps any string to a constant, ignoring case.
 */
package com.ellelin.dmp.core.spark;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public enum SparkDatasetActionType implements Serializable {
	@JsonProperty("select")
	SELECT("select"),
	@JsonProperty("explode")
	EXPLODE("explode");
	private String value;
	SparkDatasetActionType(String value){
		this.value=value;
	}
	public String getValue() {
		return this.value;
	}
	/**
	 * Throws IllegalArgumentException for null or any other string, so it never returns null. For
	 * example, 'Explode' yields EXPLODE.
	 */
	public static SparkDatasetActionType create(String type) {
		if(type==null) {
			throw new IllegalArgumentException("action type cannot be null");
		}
		if(type.equalsIgnoreCase(SparkDatasetActionType.SELECT.getValue())) {
			return SELECT;
		}else if(type.equalsIgnoreCase(SparkDatasetActionType.EXPLODE.getValue())) {
			return SparkDatasetActionType.EXPLODE;
		}else {
			throw new IllegalArgumentException("Invalid action type: "+type);
		}
	}
}
