/*
 * Carries one student's result in a single subject for a ranking: position, identity and roll
 * number, marks against the subject maximum, percentage and grade, built through Lombok's builder
 * or constructors.
 */
package com.solledex.NambaSchool.ExamMarkEntry;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class SubjectRankingResponse {
    private Integer rank;
    private Long studentId;
    private String studentName;
    private String rollNumber;
    private String subjectName;
    private String subjectCode;
    private BigDecimal subjectMarks;
    private BigDecimal subjectMaxMarks;
    private BigDecimal subjectPercentage;
    private String grade;
}
