/*
 * Carries one student's exam result: identity, class placement, per-subject marks, totals, grade
 * and ranks. Lombok generates accessors, equality, a builder and both constructors.
 */
package com.solledex.NambaSchool.ExamMarkEntry;

import java.math.BigDecimal;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data@Builder
@NoArgsConstructor@AllArgsConstructor
public class MarkEntryResponse {
    private Long id;
    private Long studentId;
    private String studentName;
    private String rollNumber;
    private String examName;
    private String className;
    private String sectionName;
    private String academicYear;
    private Long examTimetableId;
    private List<SubjectMarkResponse> subjectMarks;
    private BigDecimal grandTotal;
    private BigDecimal maxGrandTotal;
    private BigDecimal percentage;
    private String overallGrade;
    private BigDecimal overallGradePoint;
    /**
     * Boxed types here and below can stay null, so a builder that omits them yields null rather
     * than false or zero.
     */
    private Boolean isAllPassed;
    private Integer classRank;
    private Integer sectionRank;
    private String status;
}
