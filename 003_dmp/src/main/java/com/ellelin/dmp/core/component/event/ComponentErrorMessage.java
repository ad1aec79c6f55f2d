package com.ellelin.dmp.core.component.event;

/**
 * Localized error message carried by a {@link ComponentErrorEvent}.
 */
public class ComponentErrorMessage extends Messages {

    public ComponentErrorMessage(String id) {
        super(id);
    }

    public ComponentErrorMessage(String id, Object... args) {
        super(id, args);
    }
}
