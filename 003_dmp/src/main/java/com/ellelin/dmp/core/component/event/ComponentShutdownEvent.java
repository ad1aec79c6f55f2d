package com.ellelin.dmp.core.component.event;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.ellelin.dmp.core.ComponentContext;
import com.ellelin.dmp.core.event.EventName;

/**
 * This class represents the shutdown of a Component within the Data Management Platform. Contains the
 * {@link ComponentContext} along with generic {@link EventName} data.
 * 
 * 
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class ComponentShutdownEvent extends ComponentEvent {
	
	/**
	 * Serialization identity for this event type, kept constant across builds.
	 */
	private static final long serialVersionUID = 6360839932650615507L;
	
	public ComponentShutdownEvent(ComponentContext componentContext) {
		super(componentContext);
        // This runs after the ComponentEvent constructor, so the shutdown name replaces the
        // custom-event name.
        setEventName(EventName.COMPONENT_SHUTDOWN.getName());
	}
}
