/*
 * Rejects an event request that is null, or lacks a title, event name, start or end date,
 * description or last-modified date, or ends before it starts. It throws ValidationException at
 * the first failed check, in that order.
 */
package com.solledex.NambaSchool.schoolEvent;

import com.solledex.NambaSchool.exception.ValidationException;

import org.springframework.stereotype.Service;

@Service
public class EventValidation {

	public void validateRequest(EventDto eventDto) throws ValidationException {
		if (eventDto == null) {
			throw new ValidationException("eventDto cannot be null");

		}
		if (eventDto.getTitle() == null || eventDto.getTitle().isEmpty()) {
			throw new ValidationException("Title is required");
		}

		if (eventDto.getEventName() == null || eventDto.getEventName().isEmpty()) {
			throw new ValidationException("Event name is required");
		}

		if (eventDto.getStartDate() == null) {
			throw new ValidationException("Start date is required");
		}

		if (eventDto.getEndDate() == null) {
			throw new ValidationException("End date is required");

		}

		// Both dates are known non-null by this point; isBefore is strictly earlier, so equal
		// start and end dates pass.
		if (eventDto.getStartDate() != null && eventDto.getEndDate() != null
				&& eventDto.getEndDate().isBefore(eventDto.getStartDate())) {

			throw new ValidationException("End date cannot be before start date");
		}

		if (eventDto.getDescription() == null || eventDto.getDescription().isEmpty()) {
			throw new ValidationException("Description is required");

		}

		if (eventDto.getLastModifiedDate() == null) {

			throw new ValidationException("LastModifiedDate is required");

		}

	}

}
