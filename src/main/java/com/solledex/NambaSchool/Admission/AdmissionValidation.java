/*
 * Checks an admission DTO field by field in a fixed order and returns an error response for the
 * first failing rule, or success with null data when all pass. Only one message is ever returned,
 * so a caller fixing input sees problems one at a time in this order: personal, contact, academic,
 * family, parent contact, then blood group.
 */
package com.solledex.NambaSchool.Admission;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import org.springframework.stereotype.Service;

@Service
public class AdmissionValidation {

    /**
     * Each check returns at once, so later fields are not examined once an earlier one fails.
     */
    public ApplicationResponse<Void> validateRequest(AdmissionDto studentDto) {
        // Check if student data is null
        if (studentDto == null) {
            return ApplicationResponse.error("Student data cannot be null");
        }

        // Validate Personal Information
        if (isNullOrEmpty(studentDto.getFirstName())) {
            return ApplicationResponse.error("First name is required");
        }

        if (isNullOrEmpty(studentDto.getLastName())) {
            return ApplicationResponse.error("Last name is required");
        }

        if (studentDto.getDateOfBirth() == null) {
            return ApplicationResponse.error("Date of birth is required");
        }

        if (isNullOrEmpty(studentDto.getGender())) {
            return ApplicationResponse.error("Gender is required");
        }

        // Validate Contact Information
        if (studentDto.getMobile() == null || !isValidMobile(studentDto.getMobile())) {
            return ApplicationResponse.error("Valid mobile number is required");
        }

        if (isNullOrEmpty(studentDto.getEmail()) || !isValidEmail(studentDto.getEmail())) {
            return ApplicationResponse.error("Valid email is required");
        }

        if (isNullOrEmpty(studentDto.getGuardianName())) {
            return ApplicationResponse.error("Guardian name is required");
        }

        if (studentDto.getGuardianMobileNumber() == null
                || !isValidMobile(studentDto.getGuardianMobileNumber())) {
            return ApplicationResponse.error("Valid guardian mobile number is required");
        }

        // Validate Academic Information
        if (isNullOrEmpty(studentDto.getAdmissionNumber())) {
            return ApplicationResponse.error("Admission number is required");
        }

        if (studentDto.getAdmissionDate() == null) {
            return ApplicationResponse.error("Admission date is required");
        }

        // Validate Family Information
        if (isNullOrEmpty(studentDto.getFatherName())) {
            return ApplicationResponse.error("Father's name is required");
        }

        if (isNullOrEmpty(studentDto.getMotherName())) {
            return ApplicationResponse.error("Mother's name is required");
        }

        if (isNullOrEmpty(studentDto.getFatherOccupation())) {
            return ApplicationResponse.error("Father's occupation is required");
        }

        if (isNullOrEmpty(studentDto.getMotherOccupation())) {
            return ApplicationResponse.error("Mother's occupation is required");
        }

        // Validate Parent Contact Information
        if (isNullOrEmpty(studentDto.getParentEmail()) || !isValidEmail(studentDto.getParentEmail())) {
            return ApplicationResponse.error("Valid parent email is required");
        }

        // Validate Additional Information
        if (isNullOrEmpty(studentDto.getBloodGroup())) {
            return ApplicationResponse.error("Blood group is required");
        }

        // Return success if all validations pass
        return ApplicationResponse.success("Student data is valid", null);
    }

    /**
     * Treats a string of only whitespace as empty, so "   " fails the required-field checks.
     */
    private boolean isNullOrEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    /**
     * The number is checked as its decimal text, so 9876543210 passes, while a leading zero is
     * lost in a Long and 0123456789 becomes nine digits and fails; a negative value fails on the
     * minus sign.
     */
    private boolean isValidMobile(Long mobile) {
        // Exactly ten digits
        String mobileStr = String.valueOf(mobile);
        return mobileStr.matches("^[0-9]{10}$");
    }

    private boolean isValidEmail(String email) {
        // Basic email validation
        return email.matches("^[\\w.+-]+@([\\w-]+\\.)+[\\w-]{2,}$");
    }
}
