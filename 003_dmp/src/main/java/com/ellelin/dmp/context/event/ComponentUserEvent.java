/*
 * Component web event of type users whose activity is the UserEvent's value and whose description
 * combines that value with an optional list of users.
 */
package com.ellelin.dmp.context.event;

import com.ellelin.dmp.manager.model.UserEvent;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ComponentUserEvent extends ComponentWebEvent {

    public static final String EVENT_TYPE = "users";

    private String activity;
    private List<String> users;

    public ComponentUserEvent(UserEvent event) {
        this(event, null);
    }

    public ComponentUserEvent(UserEvent event, List<String> users) {
        super(EVENT_TYPE);
        // users must be assigned and setActivity called before getEventDescription runs, because
        // it reads both fields; activity X with users [a, b] gives "X: a, b", while a null or
        // empty list gives just "X".
        this.users = users;
        setActivity(event.getValue());
        setDescription(getEventDescription());
    }

    private String getEventDescription() {
        StringBuilder sb = new StringBuilder();
        sb.append(activity);
        if (users != null && !users.isEmpty()) {
            sb.append(": ");
            sb.append(StringUtils.join(users, ", "));
        }

        return sb.toString();
    }

    public String getActivity() {
        return activity;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

}
