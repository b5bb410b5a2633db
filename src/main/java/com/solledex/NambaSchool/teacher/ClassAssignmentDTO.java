/*
 * Lombok data holder that combines the ids and names of a class and a section with an academic
 * year and a list of SubjectDto entries.
 */
package com.solledex.NambaSchool.teacher;

import com.solledex.NambaSchool.subjects.SubjectDto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder


@NoArgsConstructor
@AllArgsConstructor
public class ClassAssignmentDTO {
    private Long academicClassAssignmentId;
    private Long classId;
    private String className;
    private Long sectionId;
    private String sectionName;
    private String academicYear;
    private List<SubjectDto> subjects;
}
