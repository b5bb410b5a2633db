/*
 * Carries one class and section assignment for a teacher, with class, section and year ids and
 * names, a class-teacher flag, the subjects, a student total and a group conversation key.
 */
package com.solledex.NambaSchool.chat.dto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TeacherClassFilterDto {
    private Long academicClassAssignmentId;
    private Long classId;
    private String className;
    private Long sectionId;
    private String sectionName;
    private Long academicYearId;
    private String academicYearName;
    // Boolean wrapper: callers use getIsClassTeacher()
    private Boolean isClassTeacher;
    /**
     * With the builder and no default, this list stays null unless set.
     */
    private List<SubjectInfoDto> subjects;
    private Long totalStudents;
    private String groupConversationId;
}
