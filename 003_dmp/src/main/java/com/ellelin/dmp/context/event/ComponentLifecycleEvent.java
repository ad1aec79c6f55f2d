/*
 * Component web event of type lifecycle that records an activity and, with the two-argument
 * constructor, a description. The superclasses copy component and web details from the context of
 * the thread that creates it.
 */
package com.ellelin.dmp.context.event;

public class ComponentLifecycleEvent extends ComponentWebEvent {

    public static final String EVENT_TYPE = "lifecycle";

    private String activity;


    ////////////////////////////////////////////////////////////
    // Constructors
    ///////////////////////////////////////////////////////////

    public ComponentLifecycleEvent(String activity) {
        super(EVENT_TYPE);
        setActivity(activity);
    }

    public ComponentLifecycleEvent(String activity, String description) {
        // Chains to the one-argument constructor, so the activity is set before the description.
        this(activity);
        setDescription(description);
    }

    ////////////////////////////////////////////////////////////
    // Getters/Setters
    ///////////////////////////////////////////////////////////

    public String getActivity() {
        return activity;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

}
