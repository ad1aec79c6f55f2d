package com.ellelin.dmp.context.event;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * An event logged through a {@link DMPEventLogger} and passed to the appenders
 * of its source.
 */
public class DMPLogEvent {

    private final String type;
    private String source;
    private EventSeverity severity = EventSeverity.INFO;
    private String description;

    public DMPLogEvent(@JsonProperty("type") String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * @return the name of the logger the event was logged through
     */
    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public EventSeverity getSeverity() {
        return severity;
    }

    public void setSeverity(EventSeverity severity) {
        this.severity = severity;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
