package com.solledex.NambaSchool.exception;

import java.util.List;

/**
 * A request that breaks a rule. Unchecked; GlobalExceptionHandler answers it with 400 and the
 * list of errors as data.
 */
public class ValidationException extends RuntimeException {

	private final List<String> errors;

	public ValidationException(String message) {
		super(message);
		this.errors = null;
	}

	public ValidationException(String message, List<String> errors) {
		super(message);
		this.errors = errors;
	}

	public List<String> getErrors() {
		return errors;
	}
}
