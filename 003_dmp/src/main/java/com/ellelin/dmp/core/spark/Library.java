/*
 * Wraps one jar reference for a job's library list, read from JSON with unknown fields ignored.
 */
package com.ellelin.dmp.core.spark;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown=true)
public class Library implements Serializable {

	private static final long serialVersionUID = 6626308652578552026L;
	String jar;

	public String getJar() {
		return jar;
	}

	public void setJar(String jar) {
		this.jar = jar;
	}
}
