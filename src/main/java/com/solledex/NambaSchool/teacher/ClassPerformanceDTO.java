/*
 * Lombok builder data holder that pairs a subject label with a percentage.
 */
package com.solledex.NambaSchool.teacher;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class ClassPerformanceDTO {
    private String subject;
    private Double percentage;
}
