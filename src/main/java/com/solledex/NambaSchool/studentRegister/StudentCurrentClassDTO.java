/*
 * Carries a student's id and name together with one class placement, as a Lombok-generated bean
 * with getters, setters, a builder and both constructors.
 */
package com.solledex.NambaSchool.studentRegister;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class StudentCurrentClassDTO {

    private Long studentId;
    private String studentName;

    /**
     * Placement fields; all are object types, so a builder that skips one leaves it null.
     */
    private Long academicClassAssignmentId;
    private Long classId;
    private String className;
    private Long sectionId;
    private String sectionName;
    private Long academicYearId;
    private String academicYearName;
    private Long studentClassAssignmentId;
    private String rollNumber;
    private Long schoolId;
    private Boolean isLogger;
}
