/*
 * Base eval event that ties a component event to the ExecutionContext of one evaluation; it is
 * named a custom event unless a subclass sets another name.
 */
package com.ellelin.dmp.core.component.eval.event;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.ellelin.dmp.core.ExecutionContext;
import com.ellelin.dmp.core.component.event.ComponentEvent;
import com.ellelin.dmp.core.event.EventName;

@JsonIgnoreProperties(ignoreUnknown=true)
public class EvalEvent extends ComponentEvent 
{
	
	private static final long serialVersionUID = -8405999455152799143L;
	private ExecutionContext executionContext;
	
	/**
	 * Leaves executionContext null, which getExecutionType handles and both event loggers require
	 * to be set.
	 */
	public EvalEvent() {
		super();
        setEventName(EventName.EVAL_CUSTOM_EVENT.getName());
	}

	public EvalEvent(ExecutionContext executionContext) {
		// The component context is read from the execution context, so executionContext must not
		// be null here.
		super(executionContext.getComponentContext());
		setExecutionContext(executionContext);
		setEventName(EventName.EVAL_CUSTOM_EVENT.getName());
	}

	public ExecutionContext getExecutionContext() {
		return executionContext;
	}

	public void setExecutionContext(ExecutionContext executionContext) {
		this.executionContext = executionContext;
	}
	
	/**
	 * Falls back to the microservice execution type when there is no context or the context has no
	 * type.
	 */
	public String getExecutionType(){
		if(executionContext == null){
			return ExecutionContext.EXECUTION_TYPE_MICROSERVICE;
		}
		String passedInExecutionType = executionContext.getExecutionType();
		String finalExecutionType = (passedInExecutionType == null) ? ExecutionContext.EXECUTION_TYPE_MICROSERVICE : passedInExecutionType;
		return finalExecutionType;
	}
	
}
