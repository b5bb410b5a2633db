/*
 * Flat transfer object for one timetable slot: a class section, day and period, with its subject,
 * teacher and template given both as ids and display names; Lombok generates accessors,
 * constructors and a builder.
 */
package com.solledex.NambaSchool.timetablesasignment;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class ClassTimetableAssignmentDTO {

    private Long id;
    private Long templateId;
    private Long classId;
    private Long sectionId;

    private String className;
    private String section;

    private String day;
    private int period;

    private Long academicAssignmentId;
    private Long subjectId;

    private String subjectName;
    private String templateName;
    private Long teacherId;
    private String teacherName;
}
