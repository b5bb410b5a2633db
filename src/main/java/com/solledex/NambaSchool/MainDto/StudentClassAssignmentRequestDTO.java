/*
 * Wraps a list of assignment-to-students mappings, so one request can cover several class
 * assignments.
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
public class StudentClassAssignmentRequestDTO {
    private List<StudentAssignmentMappingDTO> assignments;
}
