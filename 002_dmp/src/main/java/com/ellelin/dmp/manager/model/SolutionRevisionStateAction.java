package com.ellelin.dmp.manager.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The lifecycle actions that move a solution revision from one {@link SolutionRevisionState} to another.
 */
public enum SolutionRevisionStateAction {
	@JsonProperty SUBMIT,
	@JsonProperty CANCEL,
	@JsonProperty APPROVE,
	@JsonProperty REJECT,
	@JsonProperty PUBLISH,
	@JsonProperty REVERT
}
