/*
 * Bundles one section's id and name with its students' assignment records, built through Lombok's
 * builder.
 */
package com.solledex.NambaSchool.MainDto;

import java.util.List;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class SectionDTO {
    private Long acaId;
    private String sectionName;
    private List<StudentClassAssignmentDTO> students;
}
