package com.ellelin.dmp.core.component.event;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.ellelin.dmp.core.ComponentContext;
import com.ellelin.dmp.core.event.EventName;

/**
 * This class represents any errors that occur while executing a Component within the Data Management Platform. Contains
 * the {@link ComponentErrorMessage} and {@link ComponentContext} along with generic {@link DMPEvent} data.
 * 
 * 
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class ComponentErrorEvent extends ComponentEvent {	

	/**
	 * Serialization identity for this event type, kept constant across builds.
	 */
	private static final long serialVersionUID = 3142459874741877912L;
	private ComponentErrorMessage _error;
    
	public ComponentErrorEvent(ComponentContext componentContext, ComponentErrorMessage error) {
		super(componentContext);
        // This runs after the ComponentEvent constructor, so this name replaces the custom-event
        // name the parent set.
        setEventName(EventName.COMPONENT_ERROR.getName());
        // The error is not part of equals or hashCode, which are inherited from ComponentEvent.
        setError(error);
	}
	
	
	/**
	 * This method gets the {@link ComponentErrorMessage} which defines the component error.
	 * 
	 * @return {@link ComponentErrorMessage} of the error that occurred.
	 */
	public ComponentErrorMessage getError() {
		return _error;
	}

	public void setError(ComponentErrorMessage error) {
		_error = error;
	}
}
