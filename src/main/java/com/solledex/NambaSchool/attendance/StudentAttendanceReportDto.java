/*
 * Lombok-built summary of one student's attendance: day counts, a percentage and the underlying
 * StudentAttendance records.
 */
package com.solledex.NambaSchool.attendance;

import java.util.List;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class StudentAttendanceReportDto {
    private Long studentId;
    private String studentName;
    private Integer totalDays;
    private Integer presentDays;
    private Integer absentDays;
    private Double attendancePercentage;
    private List<StudentAttendance> attendance;
}
