package com.solledex.NambaSchool.teacher;

import java.util.List;

import lombok.Builder;
import lombok.Data;

/**
 * Response containing the list of students a teacher teaches.
 * Each student includes their class + section combination so teacher
 * can identify where the student is located.
 *
 * Response format:
 * <p>
 * {
 *   "teacherId": 5,
 *   "teacherName": "...",
 *   "students": [ ... ]
 * }
 * </p>
 */
@Data
@Builder
public class TeacherStudentsResponseDTO {
    private Long teacherId;
    private String teacherName;
    private List<StudentClassDTO> students;
}
