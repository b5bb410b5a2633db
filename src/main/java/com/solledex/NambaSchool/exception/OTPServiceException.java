package com.solledex.NambaSchool.exception;

/**
 * <p>OTP Service Exception - general OTP service errors</p>
 * <p>OTP சேவை பொதுவான பிழைகளுக்கான exception</p>
 */
public class OTPServiceException extends RuntimeException {
    /**
     * Unchecked; the original exception is kept as the cause.
     */
    public OTPServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
