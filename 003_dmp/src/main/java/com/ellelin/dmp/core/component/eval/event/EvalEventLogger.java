/*
 * Logs each eval event it receives as a single info-level SLF4J line of identifiers, request ids
 * and payload, with the error message added for error events; every callback stores the event as
 * the latest one before logging it.
 */
package com.ellelin.dmp.core.component.eval.event;

import com.ellelin.dmp.core.ExecutionContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An {@link EvalEventListener} that reacts to {@link EvalEvent}.  This component is responsible
 * for logging.
 */
public class EvalEventLogger implements EvalEventListener {
	
    private static Logger _logger = LoggerFactory.getLogger(EvalEventLogger.class);
	
	/**
	 * Latest event passed to any callback; getEvent returns it, or null before the first event
	 * arrives.
	 */
	EvalEvent _event;
	
	@Override
	public void onEvalEvent(EvalEvent event) {
		_event = event;
		log(event);
	}

	@Override
	public void onEvalStartEvent(EvalStartEvent event) {
		_event = event;
		log(event);
	}

	@Override
	public void onEvalErrorEvent(EvalErrorEvent event) {
		_event = event;
		log(event);
	}

	@Override
	public void onEvalEndEvent(EvalEndEvent event) {
		_event = event;
		log(event);
	}

	@Override
	public EvalEvent getEvent() {
		return _event;
	}

	@Override
	public void shutdown() {
	}
	

	/**
	 * Unlike the JSON file logger, this method is neither static nor synchronized and catches
	 * nothing. An exception here, for example from an event without an execution context,
	 * propagates to whoever fired the event. A null payload is written as the text "null".
	 */
	private void log(EvalEvent event) {
		ExecutionContext execContext = event.getExecutionContext();
		StringBuffer buf = new StringBuffer();
		buf.append("EventName: ").append(event.getEventName());
		buf.append(". EventId: ").append(event.getEventId());
		buf.append(". UserID: ").append(execContext.getUserId());
		buf.append(". RequestTime: ").append(event.getRequestTime());
		buf.append(". MachineName: ").append(execContext.getComponentContext().getSolutionContext().getMachineId());
		buf.append(". SolutionID: ").append(execContext.getComponentContext().getSolutionContext().getSolutionId());
		buf.append(". TenantID: ").append(execContext.getComponentContext().getSolutionContext().getTenantContext().getTenantId());
		buf.append(". OrganizationID: ").append(execContext.getComponentContext().getSolutionContext().getTenantContext().getOrganizationId());
		buf.append(". ComponentID: ").append(execContext.getComponentContext().getComponentId());
		buf.append(". SolutionRequestID: ").append(execContext.getSolutionRequestId());
		buf.append(". ComponentRequestID: ").append(execContext.getComponentRequestId());
		buf.append(". Payload: ").append( execContext.getPayload() );
		if(event instanceof EvalErrorEvent){
			EvalErrorMessage error = ((EvalErrorEvent)event).getError();
			buf.append(".  ERROR: ").append(error.getMessage());
		}
		_logger.info(buf.toString());
	}
}
