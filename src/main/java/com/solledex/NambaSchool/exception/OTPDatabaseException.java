package com.solledex.NambaSchool.exception;

/**
 * <p>OTP Database Exception - for database related OTP errors</p>
 * <p>OTP database பிழைகளுக்கான exception</p>
 */
public class OTPDatabaseException extends RuntimeException {
    /**
     * Unchecked, so callers need not declare it; the cause is preserved.
     */
    public OTPDatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
