package com.solledex.NambaSchool.user;

import java.time.LocalDate;

/**
 * Date text of the request forms (ISO yyyy-MM-dd, as LocalDate.toString() writes it).
 */
public class DateUtil {

	public static LocalDate parseDate(String date) {
		if (date == null || date.isBlank()) {
			return null;
		}
		return LocalDate.parse(date.trim());
	}
}
