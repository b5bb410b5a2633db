package com.solledex.NambaSchool.schoolregistration;

import com.solledex.NambaSchool.exception.ValidationException;

import org.springframework.stereotype.Service;

@Service
public class SchoolRegistrationValidation {

	/**
	 * The first failing field throws. The e-mail address is required because approval finds the
	 * owner by it.
	 */
	public void validateRequest(SchoolRegistrationDto request) throws ValidationException {
		if (request == null) {
			throw new ValidationException("SchoolRegistrationDto cannot be null");
		}
		if (request.getSchoolName() == null || request.getSchoolName().isBlank()) {
			throw new ValidationException("School name is required");
		}
		if (request.getEmailAddress() == null || !request.getEmailAddress().matches("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")) {
			throw new ValidationException("Valid email address is required");
		}
	}
}
