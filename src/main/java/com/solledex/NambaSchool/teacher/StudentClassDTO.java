/*
 * Flat row pairing a student with one class assignment, and that assignment's class and section,
 * each given by an id and a name.
 */
package com.solledex.NambaSchool.teacher;

import lombok.Builder;
import lombok.Data;

/**
 * Only the builder can create instances, because no no-args constructor is generated.
 */
@Data
@Builder
public class StudentClassDTO {
    private Long studentId;
    private String studentName;
    private String rollNumber;
    private Long academicClassAssignmentId;
    private Long classId;
    private String className;
    private Long sectionId;
    private String sectionName;
}
