/*
 * Holds promotion parameters: source and target academic years and the scope as strings, plus
 * standard and class assignment ids.
 */
package com.solledex.NambaSchool.studentpromotion;

import lombok.Data;

@Data
public class StudentPromotionRequest {
    private String sourceAcademicYear;
    private String targetAcademicYear;
    private String promotionScope;
    private Long standardId;
    private Long academicClassAssignmentId;
}
