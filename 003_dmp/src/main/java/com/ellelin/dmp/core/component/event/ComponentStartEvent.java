package com.ellelin.dmp.core.component.event;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.ellelin.dmp.core.ComponentContext;
import com.ellelin.dmp.core.event.EventName;

/**
 * This class represents the startup of a Component within the Data Management Platform. Contains the
 * {@link ComponentContext} along with generic {@link EventName} data.
 * 
 * 
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class ComponentStartEvent extends ComponentEvent {
	
	/**
	 * Serialization identity for this event type, kept constant across builds.
	 */
	private static final long serialVersionUID = -7150431167201710275L;
	
	public ComponentStartEvent(ComponentContext componentContext) {
		super(componentContext);
        // This runs after the ComponentEvent constructor, so the start name replaces the
        // custom-event name the parent assigned.
        setEventName(EventName.COMPONENT_START.getName());
	}
}
