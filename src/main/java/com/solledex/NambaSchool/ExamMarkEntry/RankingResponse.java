/*
 * Holds one student's entry in a section or class ranking list: the stored rank, identity, class
 * and section, totals, percentage, grade and pass flag, with Lombok-generated accessors and
 * builder.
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
public class RankingResponse {
    private Integer rank;
    private Long studentId;
    private String studentName;
    private String rollNumber;
    private String sectionName;
    private BigDecimal totalMarks;
    private BigDecimal maxMarks;
    private BigDecimal percentage;
    private String grade;
    private Boolean isPassed;
    private String className;
}
