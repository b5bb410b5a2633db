package com.solledex.NambaSchool.exception;

/**
 * A database error. Unchecked, so callers need not declare it.
 */
public class DatabaseException extends RuntimeException {

	public DatabaseException(String message, Throwable cause) {
		super(message, cause);
	}
}
