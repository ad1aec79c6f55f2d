package com.ellelin.dmp.functions.descriptor;

import java.util.Objects;

import javax.xml.bind.annotation.XmlRootElement;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Error body returned by a function factory service.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class ErrorResponse {

    private String message;

    private String messageDetails;

    public ErrorResponse() {}

    public ErrorResponse(String message) {
        this.message = message;
    }

    public ErrorResponse(String message, String messageDetails) {
        this.message = message;
        this.messageDetails = messageDetails;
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

    @Override
    public int hashCode() {
        return Objects.hash(message, messageDetails);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof ErrorResponse))
            return false;
        ErrorResponse other = (ErrorResponse) obj;
        return Objects.equals(message, other.message) && Objects.equals(messageDetails, other.messageDetails);
    }
}
