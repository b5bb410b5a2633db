/*
 * Plain data holder for one student's identity and standard, built through the builder or either
 * constructor.
 */
package com.solledex.NambaSchool.authentication;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class StudentSelectionDto {
    private Long studentId;
    private String studentName;
    private String admissionNumber;
    private String standard;
}
