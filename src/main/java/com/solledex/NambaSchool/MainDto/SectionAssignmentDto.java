/*
 * Describes one section by its id and by plain-text names for the section, class, academic year
 * and class teacher, with its students listed as StudentDto entries.
 */
package com.solledex.NambaSchool.MainDto;

import com.solledex.NambaSchool.studentRegister.StudentDto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SectionAssignmentDto {
    private Long id;
    private String sectionName;
    private String className;
    private String academicYear;
    private String classTeacherName;
    private List<StudentDto> students;
}
