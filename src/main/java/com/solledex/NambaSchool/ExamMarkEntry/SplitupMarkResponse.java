/*
 * Lombok generates accessors, equals, constructors and a builder for this holder of one mark
 * split-up's identity, limits and result.
 */
package com.solledex.NambaSchool.ExamMarkEntry;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class SplitupMarkResponse {
    private Long markSplitupId;
    private String splitupName;
    private Integer maxMarks;
    /**
     * BigDecimal permits fractional obtained marks, while maxMarks holds whole numbers only.
     */
    private BigDecimal obtainedMarks;
    private Boolean isAbsent;
}
