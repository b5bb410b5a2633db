package com.solledex.NambaSchool.ExamMarkEntry;

import jakarta.validation.Valid;
import jakarta.validation.constraints.DecimalMin;

import java.math.BigDecimal;
import java.util.List;

import lombok.Data;

/**
 * Marks for one exam subject: either split-up marks, or a single obtained total.
 */
@Data
public class SubjectMarkRequest {

    private Long examSubjectId;

    @Valid
    private List<SplitupMarkRequest> splitupMarks;

    @DecimalMin(value = "0.0", message = "Marks cannot be negative")
    private BigDecimal obtainedTotal;

    private Boolean isAbsent = false;
}
