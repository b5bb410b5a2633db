/*
 * Carries one student's placement in a class and section for an academic year, with display fields
 * such as name, profile, roll number, position and attendance status.
 */
package com.solledex.NambaSchool.MainDto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class StudentClassAssignmentDTO {
    private Long id;
    private Long studentId;
    private String studentName;
    private String studentProfile;
    private String className;
    private String sectionName;
    private String academicYear;
    private String rollNumber;
    private Integer position;
    /**
     * Boxed Boolean, so it can be null as well as true or false.
     */
    private Boolean isActive;
    private String attendanceStatus;
}
