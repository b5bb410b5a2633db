/*
 * Request body carrying a single class-assignment id, with Lombok accessors, constructors and a
 * builder.
 */
package com.solledex.NambaSchool.RollNo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class GenerateRollRequest {

    private Long academicClassAssignmentId;
}
