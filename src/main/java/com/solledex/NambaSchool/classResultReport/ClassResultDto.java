/*
 * Carries one student's name, roll number, section, rank, five subject marks and the derived
 * total, percentage, grade and pass/fail. On create and update, the id and derived fields from a
 * request are ignored and the derived ones are recomputed.
 */
package com.solledex.NambaSchool.classResultReport;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Data
@Builder
public class ClassResultDto {
    private Long id;
    private String studentName;
    private String rollNumber;
    private String section;
    private String grade;
    private String studentRank;
    private Long tamil;
    private Long english;
    private Long maths;
    private Long science;
    private Long socialScience;
    private Long totalMarks;
    private Double percentage;
    private String passORfail;



}
