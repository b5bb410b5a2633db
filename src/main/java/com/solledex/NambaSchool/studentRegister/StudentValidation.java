/*
 * Checks a StudentDto for required fields and well-formed contact data, returning the first
 * failure as an error response. validateRequest walks personal, contact, guardian, academic,
 * parent and health fields in a fixed order and stops at the first problem, so a caller sees one
 * message at a time. The private helpers supply the blank, mobile and email checks.
 */
package com.solledex.NambaSchool.studentRegister;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import org.springframework.stereotype.Service;

@Service
public class StudentValidation {

    /**
     * The order of checks decides which message comes back when several fields are bad; for
     * example, a DTO missing both first name and email reports only the first name.
     */
    public ApplicationResponse<Void> validateRequest(StudentDto studentDto) {
        if (studentDto == null) {
            return ApplicationResponse.error("Student data cannot be null");
        }

        if (isNullOrEmpty(studentDto.getFirstName()))
            return ApplicationResponse.error("First name is required");
        if (isNullOrEmpty(studentDto.getLastName()))
            return ApplicationResponse.error("Last name is required");
        // Dates are only checked for presence, not for range.
        if (studentDto.getDateOfBirth() == null)
            return ApplicationResponse.error("Date of birth is required");
        if (isNullOrEmpty(studentDto.getGender()))
            return ApplicationResponse.error("Gender is required");

        // Contact Details
        if (studentDto.getMobile() == null || !isValidMobile(studentDto.getMobile()))
            return ApplicationResponse.error("Valid mobile number is required");
        // isNullOrEmpty runs first and || short-circuits, so isValidEmail never receives null.
        if (isNullOrEmpty(studentDto.getEmail()) || !isValidEmail(studentDto.getEmail()))
            return ApplicationResponse.error("Valid email is required");

        // Guardian Information
        if (isNullOrEmpty(studentDto.getGuardianName()))
            return ApplicationResponse.error("Guardian name is required");
        if (studentDto.getGuardianMobileNumber() == null ||
                !isValidMobile(studentDto.getGuardianMobileNumber()))
            return ApplicationResponse.error("Valid guardian mobile number is required");

        // Academic Information
        if (isNullOrEmpty(studentDto.getAdmissionNumber()))
            return ApplicationResponse.error("Admission number is required");
        // Like date of birth, the admission date only has to be present.
        if (studentDto.getAdmissionDate() == null)
            return ApplicationResponse.error("Admission date is required");

        // Parent Information
        if (isNullOrEmpty(studentDto.getFatherName()))
            return ApplicationResponse.error("Father's name is required");
        if (isNullOrEmpty(studentDto.getMotherName()))
            return ApplicationResponse.error("Mother's name is required");
        if (isNullOrEmpty(studentDto.getFatherOccupation()))
            return ApplicationResponse.error("Father's occupation is required");
        if (isNullOrEmpty(studentDto.getMotherOccupation()))
            return ApplicationResponse.error("Mother's occupation is required");
        // The parent email must match the same pattern as the student email.
        if (isNullOrEmpty(studentDto.getParentEmail()) || !isValidEmail(studentDto.getParentEmail()))
            return ApplicationResponse.error("Valid parent email is required");

        // Health Information
        if (isNullOrEmpty(studentDto.getBloodGroup()))
            return ApplicationResponse.error("Blood group is required");

        // The response type is Void, so success carries null data.
        return ApplicationResponse.success("Student data is valid", null);
    }

    private boolean isNullOrEmpty(String value) {
        // Whitespace-only strings count as empty, so "   " fails a required check.
        return value == null || value.trim().isEmpty();
    }

    /**
     * Converting the Long to text drops any leading zero, and negatives fail because '-' is not a
     * digit; for example, 9876543210 passes and nine-digit 987654321 fails.
     */
    private boolean isValidMobile(Long mobile) {
        String mobileStr = String.valueOf(mobile);
        return mobileStr.matches("^[0-9]{10}$");
    }

    private boolean isValidEmail(String email) {
        return email.matches("^[\\w.+-]+@([\\w-]+\\.)+[\\w-]{2,}$");
    }
}
