package com.solledex.NambaSchool.studentpromotion;

import lombok.Data;

/**
 * Promote or detain one student; academicYearId is the year the student is promoted from.
 */
@Data
public class PromotionDecisionRequest {
    private Long studentId;
    private Long academicYearId;
    private PromotionDecision decision;
}
