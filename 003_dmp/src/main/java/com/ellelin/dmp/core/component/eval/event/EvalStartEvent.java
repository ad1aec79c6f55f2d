/*
 * Marks the start of an evaluation: the EvalEvent constructor receives the ExecutionContext first,
 * and the event name is then replaced with the EVAL_START name.
 */
package com.ellelin.dmp.core.component.eval.event;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.ellelin.dmp.core.ExecutionContext;
import com.ellelin.dmp.core.event.EventName;

/**
 * This class represents the start of an evaluation being performed.
 *
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class EvalStartEvent extends EvalEvent {	

	private static final long serialVersionUID = 6984527290169313132L;
	
	public EvalStartEvent(ExecutionContext executionContext) {
		super(executionContext);
        setEventName(EventName.EVAL_START.getName());
	}
}
