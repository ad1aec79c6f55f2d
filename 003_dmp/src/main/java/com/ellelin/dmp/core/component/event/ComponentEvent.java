package com.ellelin.dmp.core.component.event;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.ellelin.dmp.core.ComponentContext;
import com.ellelin.dmp.core.event.DMPEvent;
import com.ellelin.dmp.core.event.EventName;

/**
 * This is the base class for all Component events dispatched within the Data Management Platform. Contains the
 * {@link ComponentContext} along with generic {@link DMPEvent} data.
 * 
 * 
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class ComponentEvent extends DMPEvent {
	
	/**
	 * Serialization identity shared by deserialized copies of this event.
	 */
	private static final long serialVersionUID = 7759625999333778169L;
	
	private ComponentContext componentContext;
	
	/**
	 * Jackson needs a no-arg constructor to deserialize. This one leaves the component context and
	 * solution context unset.
	 */
	public ComponentEvent() {
        setEventName(EventName.COMPONENT_CUSTOM_EVENT.getName());
	}
	
	public ComponentEvent(ComponentContext componentContext) {
        // componentContext must not be null here, since its solution context is read before the
        // field is stored.
        super(componentContext.getSolutionContext());
        setEventName(EventName.COMPONENT_CUSTOM_EVENT.getName());
        // Subclasses overwrite the custom-event name after this constructor returns.
        setComponentContext(componentContext);
	}
	
	/**
	 * This method retrieves the {@link ComponentContext} associated with this event.
	 * 
	 * @return {@link ComponentContext} of the current execution of the event.
	 */
	public ComponentContext getComponentContext() {
		return componentContext;
	}

	public void setComponentContext(ComponentContext componentContext) {
		this.componentContext = componentContext;
	}

	@Override
    public int hashCode() {
        final int prime = 31;
        // The parent's hash is folded in; a null context contributes 0. For example, with a parent
        // hash of 7 and a null context, the result is 217.
        int result = super.hashCode();
        result = prime * result + ((componentContext == null) ? 0 : componentContext.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // The parent's fields are compared first; only when they match does the component context
        // decide.
        if (!super.equals(obj))
            return false;
        if (!(obj instanceof ComponentEvent))
            return false;
        ComponentEvent other = (ComponentEvent) obj;
        if (componentContext == null) {
            if (other.componentContext != null)
                return false;
        }
        else if (!componentContext.equals(other.componentContext))
            return false;
        return true;
    }
	
}
