/*
 * Groups one class's per-student assignments with a Boolean flag telling whether every student has
 * one.
 */
package com.solledex.NambaSchool.MainDto;

import java.util.List;

import lombok.Builder;
import lombok.Data;

@Builder
@Data
public class ClassAssignmentWrapperDTO {
    private Long classId;
    private String className;
    private Boolean allStudentsAssigned;
    private List<StudentClassAssignmentDTO> students;

}
