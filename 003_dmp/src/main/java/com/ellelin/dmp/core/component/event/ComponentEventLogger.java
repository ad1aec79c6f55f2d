/*
 * Logs component lifecycle events as one info line each and logs custom events as JSON. The start,
 * error and shutdown callbacks each record the event as the latest one, which getEvent returns,
 * before log builds the line. The single-argument postEvent serializes with a shared Jackson
 * ObjectMapper, and the three-argument postEvent does nothing.
 */
package com.ellelin.dmp.core.component.event;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellelin.dmp.core.ComponentContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class implements {@link ComponentEventListener} and logs the {@link ComponentEvent} dispatched from the
 * Data Management Platform.
 * 
 * 
 */
public class ComponentEventLogger implements ComponentEventListener {

    private static Logger _logger = LoggerFactory.getLogger(ComponentEventLogger.class);
    /**
     * Latest lifecycle event received; it is null until the first callback, and neither postEvent
     * overload changes it.
     */
    ComponentEvent _event;


    @Override
    public void onComponentStartEvent(ComponentStartEvent event) {
        _event = event;
        log(event);
    }


    @Override
    public void onComponentErrorEvent(ComponentErrorEvent event) {
        _event = event;
        log(event);
    }

    @Override
    public void onComponentShutdownEvent(ComponentShutdownEvent event) {
        _event = event;
        log(event);
    }

    @Override
    public ComponentEvent getEvent() {
        return _event;
    }

    ObjectMapper om = new ObjectMapper();

    @Override
    public void postEvent(Object event) {
        try {
            _logger.info(om.writeValueAsString(event));
        } catch (JsonProcessingException e) {
            // A serialization failure is printed to standard error, and the event is dropped
            // without being rethrown.
            e.printStackTrace();
        }
    }

    /**
     * This method logs the event.  It includes the event name, event id, request time, machine name, 
     * solution id, tenant id, organization id, component id and error message (for error events).
     * 
     * @param event to log
     */
    private void log(ComponentEvent event) {
        ComponentContext componentContext = event.getComponentContext();
        StringBuffer buf = new StringBuffer();
        // Uses the runtime class's simple name, not the EventName value set by the event
        // constructors.
        buf.append("EventName: ").append(event.getClass().getSimpleName());
        buf.append(". EventId: ").append(event.getEventId());
        buf.append(". RequestTime: ").append(event.getRequestTime().toString());
        // These lookups chain through the solution and tenant contexts, so a null at any link
        // throws out of the listener callback.
        buf.append(". MachineName: ").append(componentContext.getSolutionContext().getMachineId());
        buf.append(". SolutionID: ").append(componentContext.getSolutionContext().getSolutionId());
        buf.append(". TenantID: ").append(componentContext.getSolutionContext().getTenantContext().getTenantId());
        buf.append(". OrganizationID: ").append(componentContext.getSolutionContext().getTenantContext().getOrganizationId());
        buf.append(". ComponentID: ").append(componentContext.getComponentId());
        // Only error events add the localized text from ComponentErrorMessage.getMessage.
        if (event instanceof ComponentErrorEvent) {
            ComponentErrorMessage error = ((ComponentErrorEvent)event).getError();
            buf.append(".  ERROR: ").append(error.getMessage());
        }
        _logger.info(buf.toString());
    }

    @Override
    public void postEvent(Object event, String type, String sessionId) {
    }
}
