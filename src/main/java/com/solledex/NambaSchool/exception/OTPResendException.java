package com.solledex.NambaSchool.exception;

/**
 * <p>OTP Resend Exception - for resend operation failures</p>
 * <p>OTP resend தோல்விக்கான exception</p>
 */
public class OTPResendException extends RuntimeException {
    /**
     * Unchecked; wraps the underlying failure as its cause.
     */
    public OTPResendException(String message, Throwable cause) {
        super(message, cause);
    }
}
