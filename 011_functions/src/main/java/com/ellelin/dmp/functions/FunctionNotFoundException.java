package com.ellelin.dmp.functions;

/**
 * Thrown when a function or its descriptor is not found in a function context.
 */
public class FunctionNotFoundException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public FunctionNotFoundException(String message) {
        super(message);
    }
}
