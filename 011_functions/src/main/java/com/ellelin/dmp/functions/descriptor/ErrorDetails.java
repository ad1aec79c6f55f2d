package com.ellelin.dmp.functions.descriptor;

import java.util.Objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One error of an error response: its message, the message details and further details.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ErrorDetails {

    private String message;

    private String messageDetails;

    private String details;

    public ErrorDetails() {}

    public ErrorDetails(String message, String messageDetails, String details) {
        this.message = message;
        this.messageDetails = messageDetails;
        this.details = details;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessageDetails() {
        return messageDetails;
    }

    public void setMessageDetails(String messageDetails) {
        this.messageDetails = messageDetails;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    @Override
    public int hashCode() {
        return Objects.hash(message, messageDetails, details);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || obj.getClass() != getClass())
            return false;
        ErrorDetails other = (ErrorDetails) obj;
        return Objects.equals(message, other.message) && Objects.equals(messageDetails, other.messageDetails)
                && Objects.equals(details, other.details);
    }
}
