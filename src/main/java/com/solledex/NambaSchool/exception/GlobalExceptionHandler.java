/*
 * Turns exceptions that escape Spring MVC controllers into ApplicationResponse error bodies with
 * an HTTP status. Spring picks the handler whose declared exception type is nearest to the thrown
 * one, so the specific handlers take precedence over the RuntimeException and Exception fallbacks.
 * For integrity violations, the database message is inspected and rewritten into a readable
 * sentence through parseConstraintMessage and formatTableName. Other cases either pass the
 * exception message through or hide it.
 */
package com.solledex.NambaSchool.exception;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.MissingRequestHeaderException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;

@ControllerAdvice
public class GlobalExceptionHandler {

	private static final Logger log = LoggerFactory.getLogger(GlobalExceptionHandler.class);

	@ExceptionHandler(MissingRequestHeaderException.class)
	public ResponseEntity<ApplicationResponse<String>> handleMissingHeader(MissingRequestHeaderException ex) {
		String errorMessage = "Missing 'token' header. Please provide the 'token' header in your request.";
		return new ResponseEntity<>(ApplicationResponse.error(errorMessage), HttpStatus.BAD_REQUEST);
	}

	/**
	 * Any RuntimeException without a closer handler, for example EmailSendingException, comes back
	 * as 400 with its own message shown to the client.
	 */
	@ExceptionHandler(RuntimeException.class)
	public ResponseEntity<ApplicationResponse<String>> handleRuntimeException(RuntimeException ex) {
		return new ResponseEntity<>(ApplicationResponse.error(ex.getMessage()), HttpStatus.BAD_REQUEST);
	}

	@ExceptionHandler(ValidationException.class)
	public ResponseEntity<ApplicationResponse<List<String>>> handleValidationException(ValidationException ex) {
		return new ResponseEntity<>(new ApplicationResponse<>("error", ex.getMessage(), ex.getErrors()),
				HttpStatus.BAD_REQUEST);
	}

	@ExceptionHandler(DataIntegrityViolationException.class)
	public ResponseEntity<ApplicationResponse<String>> handleDataIntegrityViolation(
			DataIntegrityViolationException ex) {

		// The full exception is logged here because the client only sees the friendly message
		// built below.
		log.error("Database integrity violation: ", ex);
		// getMostSpecificCause returns the deepest cause, or the exception itself when it has
		// none, and that text usually holds the constraint detail. Matching uses a lowercased copy
		// so letter case does not matter.
		String mostSpecificMessage = ex.getMostSpecificCause().getMessage();
		String userFriendlyMessage = "Cannot perform this action due to a database integrity constraint conflict.";

		if (mostSpecificMessage != null) {
			String lowerMessage = mostSpecificMessage.toLowerCase();
			// Both phrases mark a foreign-key refusal. If no table name can be pulled out, a
			// generic linked-records sentence is used instead. Any other message, or a null one,
			// keeps the default text, and every case answers 409.
			if (lowerMessage.contains("foreign key constraint fails")
					|| lowerMessage.contains("cannot delete or update a parent row")) {
				String referencedTable = parseConstraintMessage(mostSpecificMessage);
				if (referencedTable != null) {
					userFriendlyMessage = "Cannot delete or modify this record because it is currently linked to: "
							+ referencedTable
							+ ". Please delete or update those linked records first, or select force/temp delete.";
				} else {
					userFriendlyMessage = "Cannot delete or modify this record because it is currently linked to other records in the system.";
				}
			} else if (lowerMessage.contains("duplicate entry")) {
				userFriendlyMessage = "A record with this unique detail already exists.";
			}
		}

		return new ResponseEntity<>(ApplicationResponse.error(userFriendlyMessage), HttpStatus.CONFLICT);
	}

	/**
	 * Extracts the table from text shaped like '... a foreign key constraint fails
	 * (`school`.`fees_item`, CONSTRAINT ...'. start points at 'fails (', and start + 7 skips those
	 * seven characters. The text up to the next comma is `school`.`fees_item`; removing the
	 * backticks and dropping everything up to the first dot leaves fees_item. Indices come from
	 * the lowercased copy and are applied to the original, which line up because lowercasing these
	 * characters keeps the length.
	 */
	private String parseConstraintMessage(String specificMessage) {
		if (specificMessage == null) {
			return null;
		}

		String lower = specificMessage.toLowerCase();
		int start = lower.indexOf("fails (");
		if (start != -1) {
			int end = lower.indexOf(",", start);
			if (end != -1) {
				String tablePart = specificMessage.substring(start + 7, end).trim();
				tablePart = tablePart.replace("`", "");
				if (tablePart.contains(".")) {
					tablePart = tablePart.substring(tablePart.indexOf(".") + 1);
				}
				return formatTableName(tablePart);
			}
		}

		// Reached when there is no 'fails (' or no comma after it. Everything after the
		// 14-character 'referenced in:' marker is taken as the table name. Returns null when
		// neither pattern matches.
		if (lower.contains("referenced in:")) {
			int idx = lower.indexOf("referenced in:");
			String tablePart = specificMessage.substring(idx + 14).trim();
			return formatTableName(tablePart);
		}

		return null;
	}

	/**
	 * Splits on underscores and capitalises each piece, so fees_item becomes Fees Item. Empty
	 * pieces from doubled or edge underscores are skipped, and a null or empty name gives 'another
	 * module'.
	 */
	private String formatTableName(String tableName) {
		if (tableName == null || tableName.isEmpty())
			return "another module";
		String[] words = tableName.split("_");
		StringBuilder sb = new StringBuilder();
		for (String w : words) {
			if (!w.isEmpty()) {
				sb.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1)).append(" ");
			}
		}
		return sb.toString().trim();
	}

	/**
	 * Last-resort handler that logs the stack trace and returns 500 with a fixed message, so the
	 * exception text does not reach the client.
	 */
	@ExceptionHandler(Exception.class)
	public ResponseEntity<ApplicationResponse<String>> handleException(Exception ex) {
		log.error("Unhandled Exception: ", ex);
		return new ResponseEntity<>(ApplicationResponse.error("Something went wrong. Please try again later."),
				HttpStatus.INTERNAL_SERVER_ERROR);
	}

}
