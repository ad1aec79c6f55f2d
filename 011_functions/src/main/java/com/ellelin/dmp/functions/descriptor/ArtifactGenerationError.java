package com.ellelin.dmp.functions.descriptor;

/**
 * An error met while generating a function's artifact.
 */
public class ArtifactGenerationError extends ErrorDetails {

    public ArtifactGenerationError() {}

    public ArtifactGenerationError(String message, String messageDetails, String details) {
        super(message, messageDetails, details);
    }
}
