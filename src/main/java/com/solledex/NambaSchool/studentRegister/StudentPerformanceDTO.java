/*
 * Holds one student's performance summary for an academic year: attendance percentage, total
 * marks, grade and rank, with Lombok-generated accessors and constructors.
 */
package com.solledex.NambaSchool.studentRegister;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class StudentPerformanceDTO {
    private Long studentId;
    private String studentName;
    private Double attendancePercentage;
    private Integer totalMarks;
    private String grade;
    private Long academicYearId;
    private Integer rank;
}
