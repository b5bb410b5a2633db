package com.solledex.NambaSchool.exception;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <pre>
 * Custom exception for email-related errors
 * Thrown when there's an issue sending emails
 * </pre>
 */
public class EmailSendingException extends RuntimeException {
    
    /**
     * Unchanged so far; change it if the serialized form of this exception changes.
     */
    private static final long serialVersionUID = 1L;
    private static final Logger logger = LoggerFactory.getLogger(EmailSendingException.class);
    
    /**
     * <pre>
     * Constructor with custom message
     * @param message - error message
     * </pre>
     */
    public EmailSendingException(String message) {
        super(message);
        // Logging happens in the constructor, so each instance is logged once when created, even
        // if it is later caught and handled.
        logError(message, null, null);
    }
    
    /**
     * <pre>
     * Constructor with custom message and email details
     * @param message - error message
     * @param emailAddress - email address that failed
     * @param subject - email subject
     * </pre>
     */
    public EmailSendingException(String message, String emailAddress, String subject) {
        super(message);
        logError(message, emailAddress, subject);
    }
    
    /**
     * <pre>
     * Constructor with custom message and cause exception
     * @param message - error message
     * @param cause - root cause exception
     * </pre>
     */
    public EmailSendingException(String message, Throwable cause) {
        // The cause is kept on the exception but is not included in the log line.
        super(message, cause);
        logError(message, null, null);
    }
    
    /**
     * <pre>
     * Internal method to log error with details
     * @param message - error message
     * @param emailAddress - recipient address
     * @param subject - email subject
     * </pre>
     */
    private void logError(String message, String emailAddress, String subject) {
        // Recipient and subject are logged only when both are non-null; otherwise only the message
        // is logged.
        if (emailAddress != null && subject != null) {
            logger.error("Error sending email to {} with subject '{}': {}", 
                        emailAddress, subject, message);
        } else {
            logger.error("Email sending error: {}", message);
        }
    }
}
