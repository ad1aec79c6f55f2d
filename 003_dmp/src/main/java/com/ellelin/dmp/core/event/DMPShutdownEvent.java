/*
 * Event marking shutdown; it only renames the base event to DMP_SHUTDOWN, and DMPEventService
 * fires it from finalize.
 */
package com.ellelin.dmp.core.event;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.ellelin.dmp.core.SolutionContext;

@JsonIgnoreProperties(ignoreUnknown=true)
public class DMPShutdownEvent extends DMPEvent {

	private static final long serialVersionUID = 5949838848900509766L;

	public DMPShutdownEvent(SolutionContext solutionContext) {
		super(solutionContext);
		this.setEventName(EventName.DMP_SHUTDOWN.getName());
	}

}
