package com.solledex.NambaSchool.teacherattendance.service;

import java.time.LocalDate;

/**
 * Builds teacher attendance and leave reports as exported file bytes. The format string selects
 * CSV, Excel ("excel" or "xlsx") or, for any other value, PDF.
 */
public interface AttendanceReportService {

    /**
     * Generates a late/delayed arrival report of teachers between startDate and endDate.
     */
    byte[] generateLateReport(LocalDate startDate, LocalDate endDate, String format);

    /**
     * Generates an overtime/extra work report.
     */
    byte[] generateOvertimeReport(LocalDate startDate, LocalDate endDate, String format);

    /**
     * Generates a list of approved leave requests within the range.
     */
    byte[] generateLeaveReport(LocalDate startDate, LocalDate endDate, String format);

    /**
     * Generates a comprehensive month-wise attendance grid.
     */
    byte[] generateMonthlyAttendanceSheet(int month, int year, String format);

    /**
     * Generates a salary calculation summary with worked hours.
     */
    byte[] generateSalarySummary(int month, int year, String format);
}
