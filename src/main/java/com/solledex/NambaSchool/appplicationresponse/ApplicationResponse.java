/*
 * The three factories only fix the status text; none of them checks the message or the data.
 */
package com.solledex.NambaSchool.appplicationresponse;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The common response body: status ("success" or "error"), a message and the data.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ApplicationResponse<T> {

	private String status;
	private String message;
	private T data;

	/**
	 * Data may be null; it is stored as given.
	 */
	public static <T> ApplicationResponse<T> success(String message, T data) {
		return new ApplicationResponse<>("success", message, data);
	}

	/**
	 * Example: error("Not found") gives status "error", message "Not found" and null data.
	 */
	public static <T> ApplicationResponse<T> error(String message) {
		return new ApplicationResponse<>("error", message, null);
	}

	public static <T> ApplicationResponse<T> error(String message, T data) {
		return new ApplicationResponse<>("error", message, data);
	}
}
