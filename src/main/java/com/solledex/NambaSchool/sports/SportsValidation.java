/*
 * Validates a sports request before create saves it, throwing ValidationException at the first
 * failure: null request, empty event or place, missing date, or empty result or member.
 */
package com.solledex.NambaSchool.sports;

import com.solledex.NambaSchool.exception.ValidationException;

import org.springframework.stereotype.Service;

@Service
public class SportsValidation {

	public void validateRequest(SportsDto sportsDto) throws ValidationException {
		if (sportsDto == null) {
			throw new ValidationException("SportsDto cannot be null");
		}

		// Only null and zero-length strings fail, so whitespace passes; update in
		// SportsServiceImpl does not call this check.
		if (sportsDto.getEvent() == null || sportsDto.getEvent().isEmpty()) {
			throw new ValidationException("Event is required");
		}

		if (sportsDto.getPlace() == null || sportsDto.getPlace().isEmpty()) {
			throw new ValidationException("Place is required");
		}

		if (sportsDto.getDate() == null) {
			throw new ValidationException("Date is required");
		}

		if (sportsDto.getResult() == null || sportsDto.getResult().isEmpty()) {
			throw new ValidationException("Result is required");
		}

		if (sportsDto.getMember() == null || sportsDto.getMember().isEmpty()) {
			throw new ValidationException("Member is required");
		}

	}

}
