/*
 * Checks a teacher registration request field by field and throws a ValidationException whose
 * message names the first rule that fails. validateRequest runs the personal-detail checks first
 * and then the academic ones, in a fixed order, so a caller learns of only one problem per call.
 * The two private helpers test the email and mobile formats. The class keeps no state, so one
 * instance can serve any number of calls.
 */
package com.solledex.NambaSchool.teacher;

import com.solledex.NambaSchool.exception.ValidationException;

import org.springframework.stereotype.Service;

@Service
public class TeacherValidation {
	/**
	 * Returns normally only when every check passes. A null DTO is rejected first, so later getter
	 * calls never run on null.
	 */
	public void validateRequest(TeacherDto teacherDto) throws ValidationException {
        if (teacherDto == null) {
            throw new ValidationException("TeacherDto cannot be null");
        }

        // Personal Info validation
        if (teacherDto.getFirstName() == null || teacherDto.getFirstName().isEmpty()) {
            throw new ValidationException("First name is required");
        }
        if (teacherDto.getLastName() == null || teacherDto.getLastName().isEmpty()) {
            throw new ValidationException("Last name is required");
        }
        // Date of birth and zip code are checked only for presence, with no range or format rule.
        if (teacherDto.getDateOfBirth()== null ) {
            throw new ValidationException("Date of birth is required");
        }
        if (teacherDto.getGender() == null || teacherDto.getGender().isEmpty()) {
            throw new ValidationException("Gender is required");
        }
        // Mobile is held as a number, so isValidMobile tests the format through its decimal
        // string.
        if (teacherDto.getMobile() == null || !isValidMobile(teacherDto.getMobile())) {
            throw new ValidationException("Valid 10-digit mobile number is required");
        }
        // A null email and a malformed email both give the same message.
        if (teacherDto.getEmail() == null || !isValidEmail(teacherDto.getEmail())) {
            throw new ValidationException("Email is required");
        }
        if (teacherDto.getCurrentAddress() == null || teacherDto.getCurrentAddress().isEmpty()) {
            throw new ValidationException("Current address is required");
        }
        if (teacherDto.getCity() == null || teacherDto.getCity().isEmpty()) {
            throw new ValidationException("City is required");
        }
        if (teacherDto.getState() == null || teacherDto.getState().isEmpty()) {
            throw new ValidationException("State is required");
        }
        if (teacherDto.getZipCode() == null ) {
        	 throw new ValidationException("Zip code is required");
    	}


        

        // Academic Info validation
        if (teacherDto.getDegree() == null || teacherDto.getDegree().isEmpty()) {
            throw new ValidationException("Degree is required");
        }
        if (teacherDto.getInstitution() == null|| teacherDto.getInstitution().isEmpty()) {
        	throw new ValidationException("Institution name is required");
         }
       

        
    }

    private boolean isValidEmail(String email) {
        String emailRegex = "^[\\w-\\.]+@([\\w-]+\\.)+[\\w-]{2,4}$";
        return email.matches(emailRegex);
    }

    private boolean isValidMobile(Long mobile) {
        String mobileRegex = "^[0-9]{10}$";
        // A Long prints with no leading zeros, so only values from 1000000000 to 9999999999 pass.
        // A negative value fails on its minus sign.
        return String.valueOf(mobile).matches(mobileRegex);
    }
}
