/*
 * Holds the obtained marks for one mark split-up id and an absence flag that defaults to false,
 * and validation rejects negative marks.
 */
package com.solledex.NambaSchool.ExamMarkEntry;

import jakarta.validation.constraints.DecimalMin;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class SplitupMarkRequest {
    private Long markSplitupId;

    @DecimalMin(value = "0.0", message = "Marks cannot be negative")
    private BigDecimal obtainedMarks;

    private Boolean isAbsent = false;
}
