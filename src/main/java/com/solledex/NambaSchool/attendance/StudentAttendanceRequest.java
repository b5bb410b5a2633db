/*
 * Body for saving or updating attendance: one class assignment, date, marking user and session,
 * plus a status and remarks for each student.
 */
package com.solledex.NambaSchool.attendance;

import java.time.LocalDate;
import java.util.List;

import lombok.Data;

@Data
public class StudentAttendanceRequest {
    private Long academicClassAssignmentId;
    private LocalDate date;
    private Long markedBy;
    private String session;
    private List<AttendanceEntry> attendances;

    @Data
    public static class AttendanceEntry {
        private Long studentId;
        private AttendanceStatus status;
        private String remarks;
    }
}
