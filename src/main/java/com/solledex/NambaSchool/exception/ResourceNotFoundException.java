package com.solledex.NambaSchool.exception;

/**
 * <pre>
 * Custom exception for resource not found scenarios
 * Thrown when a required resource is not found
 * </pre>
 */
public class ResourceNotFoundException extends RuntimeException {
    /**
     * Unchecked; uncaught, it reaches the RuntimeException handler and becomes a 400.
     */
    public ResourceNotFoundException(String message) {
        super(message);
    }
}
