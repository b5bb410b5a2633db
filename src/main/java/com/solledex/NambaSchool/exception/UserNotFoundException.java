package com.solledex.NambaSchool.exception;

/**
 * <pre>
 * Custom exception for user not found scenarios
 * Thrown when a user lookup fails in database
 * </pre>
 */
public class UserNotFoundException extends RuntimeException {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * <pre>
     * Constructor with custom message
     * @param message - error message describing the exception
     * </pre>
     */
    public UserNotFoundException(String message) {
        // Unchecked; if not caught earlier, GlobalExceptionHandler turns it into a 400 response
        // with this message.
        super(message);
    }
}
