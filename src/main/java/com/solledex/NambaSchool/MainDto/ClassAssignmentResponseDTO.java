/*
 * Pairs one class's id and name with its sections and the students not yet assigned.
 */
package com.solledex.NambaSchool.MainDto;

import java.util.List;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class ClassAssignmentResponseDTO {
    private Long classId;
    private String className;
    private List<SectionDTO> sections;
    private List<StudentSimpleDTO> unassignedStudents;
}
