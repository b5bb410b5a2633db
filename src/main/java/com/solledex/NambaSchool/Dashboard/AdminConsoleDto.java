package com.solledex.NambaSchool.Dashboard;

import lombok.Builder;
import lombok.Data;

/**
 * Every field is a wrapper type, so any value the builder leaves unset is null rather than zero.
 */
@Builder
@Data
public class AdminConsoleDto {

    // 1. Academic Year
    private String currentAcademicYear;
    private String academicYearStatus;

    // 2. Subjects
    private Long totalSubjects;
    private String subjectStatus;

    // 3. Classes
    private Long totalClasses;
    private Long totalSections;
    private String classStatus;

    // 4. Marks Configuration
    private Long missingMarkTemplates; // Number of classes missing config
    private String markConfigStatus;

    // 5. People
    private Long totalStudents;
    private Long totalTeachers;
}
