/*
 * Holds one academic class id with lists of section, subject and student ids to link to it; Lombok
 * supplies accessors, a builder and constructors.
 */
package com.solledex.NambaSchool.MainDto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class AcademicClassAssignmentDto {
    private Long academicClassId;
    private List<Long> sectionIds;
    private List<Long> subjectIds;
    private List<Long> studentIds;
}
