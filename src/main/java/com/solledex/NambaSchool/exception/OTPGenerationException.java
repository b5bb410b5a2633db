package com.solledex.NambaSchool.exception;

/**
 * An error while generating an OTP. Unchecked; the cause is kept.
 */
public class OTPGenerationException extends RuntimeException {

	public OTPGenerationException(String message, Throwable cause) {
		super(message, cause);
	}
}
