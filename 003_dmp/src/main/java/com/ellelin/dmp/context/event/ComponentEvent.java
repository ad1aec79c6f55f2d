/*
 * Event that snapshots the component identifiers from the current DMPContext's component context
 * when it is constructed: instance, component, prototype and solution UUIDs. Later changes to that
 * context leave an existing event unchanged, and the type string is passed on to GearEvent.
 */
package com.ellelin.dmp.context.event;

import com.ellelin.dmp.context.ComponentContext;
import com.ellelin.dmp.context.DMPContext;

public class ComponentEvent extends GearEvent {
    private String componentInstanceUUID;
    private String componentUUID;
    private String componentPrototypeUUID;
    private String solutionUUID;


    public ComponentEvent(String type) {
        super(type);

        ComponentContext context = DMPContext.getContext().getComponentContext();
        componentInstanceUUID = context.getComponentInstanceUUID();
        componentUUID = context.getComponentUUID();
        componentPrototypeUUID = context.getComponentPrototypeUUID();
        solutionUUID = context.getSolutionUUID();
    }

    public String getComponentInstanceUUID() {
        return componentInstanceUUID;
    }

    public String getComponentUUID() {
        return componentUUID;
    }

    public String getComponentPrototypeUUID() {
        return componentPrototypeUUID;
    }

    public String getSolutionUUID() {
        return solutionUUID;
    }


}
