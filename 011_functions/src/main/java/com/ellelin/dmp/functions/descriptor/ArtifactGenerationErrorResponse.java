/*
 * An error response, marked as a JAXB root element, that adds a list of artifact generation errors
 * to the message and details kept by ErrorResponse. The list stays null unless the list-taking
 * constructor fills it, and addGenerationError creates it on first use. Equality and hashing cover
 * the list together with the inherited state.
 */
package com.ellelin.dmp.functions.descriptor;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ArtifactGenerationErrorResponse extends ErrorResponse {

    private List<ArtifactGenerationError> generationErrors;

    /**
     * JAXB needs a no-argument constructor to create instances.
     */
    public ArtifactGenerationErrorResponse(){}

    public ArtifactGenerationErrorResponse(String message) {
        super(message);
    }

    public ArtifactGenerationErrorResponse(String message, String messageDetails) {
        super(message, messageDetails);
    }

    public ArtifactGenerationErrorResponse(String message,
                                           String messageDetails,
                                           List<ErrorDetails> errors) {
        super(message, messageDetails);
        generationErrors = new ArrayList<>();

        // Keeps the input order. Entries that are already ArtifactGenerationError are reused as
        // they are, and each other entry is copied into a new one from its message, message
        // details and details. A null list throws NullPointerException.
        for(ErrorDetails error: errors) {
            if (error instanceof ArtifactGenerationError) {
                generationErrors.add((ArtifactGenerationError) error);
            } else {
                generationErrors.add(new ArtifactGenerationError(error.getMessage(),
                        error.getMessageDetails(), error.getDetails()));
            }
        }
    }

    public List<ArtifactGenerationError> getGenerationErrors() {
        return generationErrors;
    }

    public void setGenerationErrors(List<ArtifactGenerationError> generationErrors) {
        this.generationErrors = generationErrors;
    }

    public void addGenerationError(ArtifactGenerationError error) {
        if(generationErrors == null) {
            generationErrors = new ArrayList<>();
        }

        generationErrors.add(error);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result
                + ((generationErrors == null) ? 0 : generationErrors.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        if (!(obj instanceof ArtifactGenerationErrorResponse))
            return false;
        ArtifactGenerationErrorResponse other = (ArtifactGenerationErrorResponse) obj;
        // Order matters through List.equals, and a null list never equals an empty one.
        if (generationErrors == null) {
            if (other.generationErrors != null)
                return false;
        } else if (!generationErrors.equals(other.generationErrors))
            return false;
        return true;
    }


}
