package com.solledex.NambaSchool.teacher;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Request and response form of a teacher. Both dates travel as text and go through
 * DateUtil.parseDate on the way in. Subjects and classes may be sent as ids or as names; the names
 * are turned into ids when no ids are sent.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TeacherDto {
    private Long id;
    private String firstName;
    private String lastName;
    private String dateOfBirth;
    private String gender;
    private Long mobile;
    private String email;
    private String password;
    private String employeeId;
    private String joiningDate;
    private String resume;
    private String photo;
    private String emergencyContactName;
    private String emergencyContactNumber;
    private String designation;
    private String bankName;
    private String accountNumber;
    private String ifscCode;
    private Boolean status;
    private Boolean isDeleted;

    private List<Long> subjectsTaken;
    private List<Long> assignedClassIds;
    private List<String> subjectNames;
    private List<String> classNames;

    private List<QualificationDto> qualifications;
    private List<AddressesDto> addresses;
    private List<TeacherDocumentDto> teacherDocuments;
    private List<TeacherExperienceDto> experienceList;
}
