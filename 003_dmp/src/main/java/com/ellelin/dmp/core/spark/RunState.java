/*
 * Jackson-bound holder for a run's lifecycle state, result state and message. All three are kept
 * as raw Strings, so any value the source sends is accepted, and unknown keys are ignored.
 */
package com.ellelin.dmp.core.spark;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RunState implements Serializable{
	
	private static final long serialVersionUID = 8994145802035712864L;
	/**
	 * These fields are package-private, so code in the same package can change them without going
	 * through the setters.
	 */
	String lifeCycleState;
	String resultState;
	String stateMessage;
	
	
	@JsonProperty("life_cycle_state")
	public String getLifeCycleState() {
		return lifeCycleState;
	}
	public void setLifeCycleState(String lifeCycleState) {
		this.lifeCycleState = lifeCycleState;
	}
	
	
	@JsonProperty("result_state")
	public String getResultState() {
		return resultState;
	}
	public void setResultState(String resultState) {
		this.resultState = resultState;
	}
	
	@JsonProperty("state_message")
	public String getStateMessage() {
		return stateMessage;
	}
	public void setStateMessage(String stateMessage) {
		this.stateMessage = stateMessage;
	}
	
	

}
