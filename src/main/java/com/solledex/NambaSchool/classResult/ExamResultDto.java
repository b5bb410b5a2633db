/*
 * Request and response shape for exam results, mirroring ExamResult field by field; fields that
 * are not set stay null.
 */
package com.solledex.NambaSchool.classResult;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class ExamResultDto {
    private Long id;
    private String examName;
    private String section;
    private String standard;
    private String details;
}
