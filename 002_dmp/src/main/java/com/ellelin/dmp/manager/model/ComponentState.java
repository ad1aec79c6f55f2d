/*
 * Lists the lifecycle states used by component revisions, and its static predicates group them
 * into transition, ready, deleted, stopped and available sets. create turns text into a constant
 * without throwing, while the deprecated string overloads pass text straight to valueOf. Jackson
 * writes each constant under its own name.
 */
package com.ellelin.dmp.manager.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public enum ComponentState {
	
	@JsonProperty PROVISIONING("PROVISIONING"),
	@JsonProperty NEW("NEW"),
	@JsonProperty EXCEPTION("EXCEPTION"),
	@JsonProperty BUSY("BUSY"),
	@JsonProperty SUBMITTED("SUBMITTED"),
	@JsonProperty SUBMISSION_EXCEPTION("SUBMISSION_EXCEPTION"),
	@JsonProperty APPROVED("APPROVED"),
	@JsonProperty REJECTED("REJECTED"),
	@JsonProperty CANCELLED("CANCELLED"),
	@JsonProperty PUBLISHED("PUBLISHED"),
	@JsonProperty PUBLISH_EXCEPTION("PUBLISH_EXCEPTION"),
	@JsonProperty DELETE_EXCEPTION("DELETE_EXCEPTION"),
	@JsonProperty DELETED("DELETED"),
	@JsonProperty DELETING("DELETING"),
	@JsonProperty UNKNOWN("UNKNOWN"),
	@JsonProperty READY("READY"),
	@JsonProperty STOPPED("STOPPED"),
	@JsonProperty IDLE("IDLE"),
	@JsonProperty COMPILED("COMPILED"), 
	@JsonProperty UPGRADED("UPGRADED"),
	@JsonProperty COMMIT_EXCEPTION("COMMIT_EXCEPTION"),
	@JsonProperty REVERTED("REVERTED");
	
		
	/**
	 * Each constant stores a value spelled the same as its name.
	 */
	private String _value;
	
	ComponentState(String value) {
		_value = value;
	}
		
	@Deprecated
	public String getValue() {
		return _value;
	}
	
	public static ComponentState create(String state) {
		try {
			// valueOf matches names exactly and is case-sensitive, so "ready" or a null argument
			// throws and is mapped to UNKNOWN here.
			return ComponentState.valueOf(state);
		} catch (Exception e) {
			//tolerating unknown strings
			return ComponentState.UNKNOWN;
		}
	}
	
	/**
	 * UNKNOWN counts as a transition state, so a string that create could not match also reads as
	 * in transition.
	 */
	public static boolean isTransitionState(ComponentState state) {
		if (state != null) {
			if (state.equals(ComponentState.BUSY) 
				|| state.equals(ComponentState.PROVISIONING)
				|| state.equals(ComponentState.UNKNOWN) ) {
				return true;
			}
		}
		return false;
	}
	
	public static boolean isReadyState(ComponentState state) {
		if (state != null) {
			if (state.equals(NEW) 
				|| state.equals(SUBMITTED)
				|| state.equals(APPROVED)
				|| state.equals(REJECTED)
				|| state.equals(CANCELLED)
				|| state.equals(PUBLISHED)
				|| state.equals(ComponentState.READY)
				|| state.equals(ComponentState.COMPILED)
				|| state.equals(ComponentState.UPGRADED)
				|| state.equals(ComponentState.REVERTED)) {
				return true;
			}
		}
		return false;
	}
	
	
	
	public static boolean isDeleted(ComponentState state) {
				
		// Calling equals on the constant makes a null argument return false without a separate
		// null check.
		if (ComponentState.DELETING.equals(state) || ComponentState.DELETED.equals(state) || ComponentState.DELETE_EXCEPTION.equals(state)) {
			return true;
		}
				
		return false;				
	}
	
	public static boolean isStopped(ComponentState state) {
				
		if (ComponentState.STOPPED.equals(state) || ComponentState.IDLE.equals(state) ) {
			return true;
		}
				
		return false;				
	}
	
	
	public static boolean isAvailable(ComponentState state) {
		if (state != null) {
			// Anything that passes all of these exclusions counts as available, including BUSY and
			// SUBMISSION_EXCEPTION; null is never available.
			if (!PROVISIONING.equals(state) && !EXCEPTION.equals(state) && !UNKNOWN.equals(state) && !isDeleted(state) && !isStopped(state)) {
				return true;
			} 
		} 		
		return false;
	}
	
	@Deprecated
	public static boolean isTransitionState(String state){
		// Unlike create, an unrecognised or null string reaches valueOf unguarded and throws
		// instead of mapping to UNKNOWN.
		return isTransitionState(ComponentState.valueOf(state));
	}
	
	@Deprecated
	public static boolean isReadyState(String state){
		return isReadyState(ComponentState.valueOf(state));
	}
	
	@Deprecated
	public static boolean isDeleted(String state){
		return isDeleted(ComponentState.valueOf(state));
	}
		
	@Deprecated
	public static boolean isAvailable(String state){
		return isAvailable(ComponentState.valueOf(state));
	}



}
