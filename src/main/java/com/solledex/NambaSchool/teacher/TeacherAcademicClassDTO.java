/*
 * Groups one teacher's assignments into two lists: classes where they are the class teacher, and
 * classes where they handle a subject.
 */
package com.solledex.NambaSchool.teacher;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TeacherAcademicClassDTO {
    private Long teacherId;
    private String teacherName;
    /**
     * The builder leaves any list it is not given null, not empty.
     */
    private List<ClassAssignmentDTO> classTeacherAssignments;
    private List<ClassAssignmentDTO> subjectHandlingAssignments;
}
