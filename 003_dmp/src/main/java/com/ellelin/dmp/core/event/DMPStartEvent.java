/*
 * Event marking startup; it renames the base event to DMP_START, and DMPEventService fires one
 * when its singleton is built.
 */
package com.ellelin.dmp.core.event;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.ellelin.dmp.core.SolutionContext;

@JsonIgnoreProperties(ignoreUnknown=true)
public class DMPStartEvent extends DMPEvent {

	private static final long serialVersionUID = 5949838848900509766L;

	public DMPStartEvent(SolutionContext solutionContext) {
		super(solutionContext);
		this.setEventName(EventName.DMP_START.getName());
	}

}
