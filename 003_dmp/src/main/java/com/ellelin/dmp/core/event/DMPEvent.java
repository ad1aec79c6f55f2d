/*
 * Base event that records a solution context, a creation time, a random unique id and a name
 * string. The context also serves as the EventObject source, and the subclasses change only the
 * name.
 */
package com.ellelin.dmp.core.event;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.ellelin.dmp.core.SolutionContext;
import com.ellelin.dmp.core.SolutionContextHolder;

import java.util.Date;
import java.util.EventObject;
import java.util.UUID;

@JsonIgnoreProperties(ignoreUnknown=true)
public class DMPEvent extends EventObject {

	private static final long serialVersionUID = -5034763508904213682L;

	private Date requestTime;
	private String eventId;
	private String eventName;
	private SolutionContext solutionContext;
	
	public DMPEvent() {
		// We need to call super with a non-null value. Use SolutionContext.
		this(SolutionContextHolder.getInstance());
	}
	
	public DMPEvent(SolutionContext solutionContext) {
		// EventObject throws IllegalArgumentException on a null source, so the context passed here
		// must be non-null.
		super(solutionContext);
		this.solutionContext = solutionContext;
		this.requestTime = new Date();
		this.eventId = UUID.randomUUID().toString();
		// This is the default name; the start, error and shutdown subclasses replace it through
		// setEventName right after this call.
		this.eventName = EventName.DMP_CUSTOM_EVENT.getName();
	}

	public Date getRequestTime() {
		return requestTime;
	}

	public void setRequestTime(Date requestTime) {
		this.requestTime = requestTime;
	}

	public String getEventId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public String getEventName() {
		return eventName;
	}

	/**
	 * Because it is final, subclass constructors can call it without an override running on a
	 * half-built object.
	 */
	public final void setEventName(String eventName) {
		this.eventName = eventName;
	}

	public SolutionContext getSolutionContext() {
		return solutionContext;
	}

	public void setSolutionContext(SolutionContext solutionContext) {
		this.solutionContext = solutionContext;
	}
	
	/**
	 * Hidden from JSON because the source is the same context object that was given at
	 * construction.
	 */
	@Override
	@JsonIgnore
	public Object getSource() {
		return super.getSource();
	}
	
	
}
