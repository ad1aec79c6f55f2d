/*
 * Listener that writes each start, error or shutdown event it receives as one info-level log line
 * and keeps the most recent event for getEvent.
 */
package com.ellelin.dmp.core.event;

import com.ellelin.dmp.core.SolutionContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DMPEventLogger implements DMPEventListener {
	
	private static Logger _logger = LoggerFactory.getLogger(DMPEventLogger.class);

	/**
	 * Holds the last event delivered; it is null until the first callback.
	 */
	DMPEvent _event;

	@Override
	public void onDMPStartEvent(DMPStartEvent event) {
		_event = event;
		log(event);
	}

	@Override
	public void onDMPErrorEvent(DMPErrorEvent event) {
		_event = event;
		log(event);
	}

	@Override
	public void onDMPShutdownEvent(DMPShutdownEvent event) {
		_event = event;
		log(event);
	}

	@Override
	public DMPEvent getEvent() {
		return _event;
	}

	/**
	 * Builds the line from the event class's simple name, id and request time, plus the context's
	 * machine, solution, tenant and organization ids. The event's context, its tenant context and
	 * the request time must be non-null. Error events also get the formatted message text.
	 */
	private void log(DMPEvent event) {
		SolutionContext solutionContext = event.getSolutionContext();
		StringBuffer buf = new StringBuffer();
		buf.append("EventName: ").append(event.getClass().getSimpleName());
		buf.append(". EventId: ").append(event.getEventId());
		buf.append(". RequestTime: ").append(event.getRequestTime().toString());
		buf.append(". MachineName: ").append(solutionContext.getMachineId());
		buf.append(". SolutionID: ").append(solutionContext.getSolutionId());
		buf.append(". TenantID: ").append(
				solutionContext.getTenantContext().getTenantId());
		buf.append(". OrganizationID: ").append(
				solutionContext.getTenantContext().getOrganizationId());
		if (event instanceof DMPErrorEvent) {
			DMPErrorMessage error = ((DMPErrorEvent) event).getError();
			buf.append(".  ERROR: ").append(error.getMessage());
		}
		_logger.info(buf.toString());
	}

}
