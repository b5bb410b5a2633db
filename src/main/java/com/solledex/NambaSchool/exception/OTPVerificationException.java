package com.solledex.NambaSchool.exception;

/**
 * An error while verifying an OTP. Unchecked; the cause is kept.
 */
public class OTPVerificationException extends RuntimeException {

	public OTPVerificationException(String message, Throwable cause) {
		super(message, cause);
	}
}
