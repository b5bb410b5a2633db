/*
 * Carries one term label with its score; Lombok supplies accessors, a builder and both
 * constructors.
 */
package com.solledex.NambaSchool.studentPortal;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class AcademicPerformanceDTO {

    private String term;
    private Double score;
}
