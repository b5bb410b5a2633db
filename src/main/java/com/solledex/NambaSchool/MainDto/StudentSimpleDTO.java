/*
 * Minimal student record with a boxed assignment flag that may be null, built via Lombok's
 * builder.
 */
package com.solledex.NambaSchool.MainDto;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class StudentSimpleDTO {

    private Long studentId;
    private String studentName;
    private Boolean isAssigned;
}
