/*
 * Holds the strings of a run's jar_params JSON array, exposed under a differently spelled Java
 * property.
 */
package com.ellelin.dmp.core.spark;

import com.fasterxml.jackson.annotation.JsonProperty;

class RunParameters implements java.io.Serializable {
	private String[] jarParms;
	
	@JsonProperty("jar_params")
	public String[] getJarParms() {
		return jarParms;
	}
	public void setJarParms(String[] jarParms) {
		this.jarParms = jarParms;
	}
}
