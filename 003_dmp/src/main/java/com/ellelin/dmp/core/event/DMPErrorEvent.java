/*
 * Event that carries a DMPErrorMessage; it is built from a solution context and renamed DMP_ERROR,
 * replacing the base class's custom name.
 */
package com.ellelin.dmp.core.event;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.ellelin.dmp.core.SolutionContext;

@JsonIgnoreProperties(ignoreUnknown=true)
public class DMPErrorEvent extends DMPEvent {
	
	private static final long serialVersionUID = 5949838848900509766L;
	
	/**
	 * DMPEventLogger reads this and appends its formatted text to the log line.
	 */
	private DMPErrorMessage _error;
	
	public DMPErrorEvent (SolutionContext solutionContext, DMPErrorMessage error) {
		super(solutionContext);
		this.setEventName(EventName.DMP_ERROR.getName());
		this.setError(error);
	}

	public DMPErrorMessage getError() {
		return _error;
	}

	public void setError(DMPErrorMessage _error) {
		this._error = _error;
	}

}
