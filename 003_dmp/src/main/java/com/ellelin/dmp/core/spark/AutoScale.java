/*
 * Holds the minimum and maximum worker counts read from the `min_workers` and `max_workers` JSON
 * fields, and decides whether that range turns on autoscaling.
 */
package com.ellelin.dmp.core.spark;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AutoScale implements Serializable {

	public static final int MIN_INIT=0;
	public static final int MAX_INIT=0;
	private static final long serialVersionUID = 3079187454732414700L;
	private int minWorkers = MIN_INIT;
	private int maxWorkers = MAX_INIT;
	
	public AutoScale(){
		
	}
		
	@JsonProperty("min_workers")
	public int getMinWorkers() {
		return this.minWorkers;
	}

	public void setMinWorkers(final int min_workers) {
		this.minWorkers = min_workers;
	}

	@JsonProperty("max_workers")
	public int getMaxWorkers() {
		return this.maxWorkers;
	}

	public void setMaxWorkers(final int max_workers) {
		this.maxWorkers = max_workers;
	}
	
	/**
	 * True only when both counts are non-zero and min does not exceed max. For example, 2 and 5
	 * gives true, 0 and 5 gives false, and 6 and 5 gives false. The defaults of 0 make a new
	 * instance report false.
	 */
	public boolean isAutoScale() {
		if ( this.minWorkers !=0 && this.maxWorkers !=0 && this.minWorkers <= this.maxWorkers) {
			return true;
		} else {
			return false;
		}
	}
}
