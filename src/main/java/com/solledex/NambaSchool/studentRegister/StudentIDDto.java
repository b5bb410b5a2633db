/*
 * Shapes the data for a student ID card: the student fields of StudentDto plus academicYear, a
 * school profile and a QR code string. Because studentdocuments is a wildcard list, code can add
 * nothing but null to it and must check each element's type before using it.
 */
package com.solledex.NambaSchool.studentRegister;

import com.solledex.NambaSchool.SchoolProfile.SchoolProfileDto;
import com.solledex.NambaSchool.teacher.AddressesDto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * ID-card view of a student (also built from an Admission by AdmissionMapper). schoolProfileDtos
 * holds one profile; studentdocuments holds StudentDocumentDto or AdmissionDocumentDto items,
 * depending on the mapper that built it.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class StudentIDDto {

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
    private List<String> medicalHistory;
    private String status;
    private StudentStatus studentStatus;
    private Boolean isDeleted;
    private Long currentClassId;
    private Long currentSectionId;
    private List<AddressesDto> addresses;
    /**
     * The wildcard lets each mapper assign its own document DTO list without converting it.
     */
    private List<?> studentdocuments;
    /**
     * A plain string, not an AcademicYear entity or id.
     */
    private String academicYear;
    private SchoolProfileDto schoolProfileDtos;
    /**
     * Student names the matching field qrCodeUrl, so copying by field name leaves this null.
     */
    private String qrCode;
}
