/*
 * An eval event named EVAL_ERROR that also carries an EvalErrorMessage; its name replaces the
 * custom-event name that EvalEvent's constructor sets.
 */
package com.ellelin.dmp.core.component.eval.event;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.ellelin.dmp.core.ExecutionContext;
import com.ellelin.dmp.core.event.EventName;

@JsonIgnoreProperties(ignoreUnknown=true)
public class EvalErrorEvent extends EvalEvent {
	private static final long serialVersionUID = 2668890833641253997L;
	/**
	 * Stored as given, possibly null; both event loggers read its message for every error event.
	 */
	private EvalErrorMessage _error;
	
	public EvalErrorEvent(ExecutionContext executionContext, EvalErrorMessage error){
		super(executionContext);
		setEventName(EventName.EVAL_ERROR.getName());
		_error = error;
	}

	public EvalErrorMessage getError() {
		return _error;
	}

	public void setError(EvalErrorMessage error) {
		this._error = error;
	}
	
	
}
