/*
 * Pairs one academic class assignment id with a list of student ids, with Lombok-generated
 * accessors, builder and constructors.
 */
package com.solledex.NambaSchool.MainDto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class StudentAssignmentMappingDTO {
    private Long academicClassAssignmentId;
    private List<Long> studentIds;
}
