/*
 * An eval event named EVAL_END; the name is set after EvalEvent's constructor has already given it
 * the custom-event name.
 */
package com.ellelin.dmp.core.component.eval.event;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.ellelin.dmp.core.ExecutionContext;
import com.ellelin.dmp.core.event.EventName;

@JsonIgnoreProperties(ignoreUnknown=true)
public class EvalEndEvent extends EvalEvent {
	private static final long serialVersionUID = -6962439862335532227L;
	public EvalEndEvent(ExecutionContext executionContext) {
		super(executionContext);
		setEventName(EventName.EVAL_END.getName());
	}
}
