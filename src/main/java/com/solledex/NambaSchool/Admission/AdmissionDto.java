/*
 * AdmissionDto carries an admission in and out of the API. Relations are flattened to ids and
 * nested DTO lists. It adds className, which the entity does not have.
 */
package com.solledex.NambaSchool.Admission;

import com.solledex.NambaSchool.studentRegister.StudentStatus;
import com.solledex.NambaSchool.teacher.AddressesDto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Request and response shape of an admission; mirrors studentRegister.StudentDto.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class AdmissionDto {

    private Long id;
    private String firstName;
    private String lastName;
    private String dateOfBirth;
    private String gender;
    private Long mobile;
    private String email;
    private String previousSchoolName;
    private String profilephoto;
    private Long standard;
    /**
     * Has no counterpart field in Admission, so it is filled only by whatever builds the DTO.
     */
    private String className;
    private String guardianName;
    private Long guardianMobileNumber;
    private String admissionNumber;
    private String admissionDate;
    private String fatherName;
    private String motherName;
    private String fatherOccupation;
    private String motherOccupation;
    private String parentEmail;
    private Long fatherMobile;
    private Long motherMobile;
    private String bloodGroup;
    /**
     * No default value here, so a DTO built without it holds null rather than an empty list.
     */
    private List<String> medicalHistory;
    private String status;
    private StudentStatus studentStatus;
    private Boolean isDeleted;
    /**
     * The ids of the entity's currentClass and currentSection relations, in place of the entities
     * themselves.
     */
    private Long currentClassId;
    private Long currentSectionId;
    /**
     * Uses the teacher package's AddressesDto, the same type used for the entity's address
     * elements.
     */
    private List<AddressesDto> addresses;
    private List<AdmissionDocumentDto> studentdocuments;
}
