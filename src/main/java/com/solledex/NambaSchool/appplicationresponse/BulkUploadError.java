package com.solledex.NambaSchool.appplicationresponse;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * One failed row of a bulk upload.
 */
@Data
@AllArgsConstructor
public class BulkUploadError {

	private int rowNumber;
	private String field;
	private String message;
}
