/*
 * Serves five attendance report downloads as file attachments. Each endpoint runs the same three
 * steps in order. First checkReportAccess rejects the caller before any work is done. Then
 * AttendanceReportService builds the file bytes for a date range or for a month and year. Last,
 * buildFileResponse wraps those bytes with a download file name and a content type taken from the
 * format parameter. The raw format string goes to the service unchanged, while the headers use its
 * lower-cased form, so the two must agree on which values mean CSV, Excel and PDF.
 */
package com.solledex.NambaSchool.teacherattendance.controller;

import com.solledex.NambaSchool.teacherattendance.service.AttendanceReportService;
import com.solledex.NambaSchool.user.Role;
import com.solledex.NambaSchool.user.UserAccount;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.time.LocalDate;

import lombok.RequiredArgsConstructor;

import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/teacher-attendance/reports")
@RequiredArgsConstructor
@Tag(name = "Attendance Reports API", description = "Endpoints for downloading Late, Overtime, Leave reports, Monthly Attendance sheets, and Salary Summaries in Excel, PDF, or CSV.")
public class TeacherAttendanceReportController {

    /**
     * Does all report building; this controller only guards access and shapes the HTTP response
     * around the returned bytes.
     */
    private final AttendanceReportService reportService;

    @GetMapping("/late")
    @Operation(summary = "Late Punch Report", description = "Generates a list of late arrivals within a date range (Admin/HR/Principal/VP only).")
    public ResponseEntity<byte[]> getLateReport(
            @RequestParam("startDate") LocalDate startDate,
            @RequestParam("endDate") LocalDate endDate,
            @RequestParam(value = "format", defaultValue = "pdf") String format) {

        // Runs before generation, so a refused caller triggers no report work at all.
        checkReportAccess();
        byte[] content = reportService.generateLateReport(startDate, endDate, format);
        // The base name gets its extension from buildFileResponse, so format=xlsx yields
        // late_report.xlsx.
        return buildFileResponse("late_report", content, format);
    }

    @GetMapping("/overtime")
    @Operation(summary = "Overtime Report", description = "Generates overtime hours accumulated within a date range (Admin/HR/Principal/VP only).")
    public ResponseEntity<byte[]> getOvertimeReport(
            @RequestParam("startDate") LocalDate startDate,
            @RequestParam("endDate") LocalDate endDate,
            @RequestParam(value = "format", defaultValue = "pdf") String format) {

        checkReportAccess();
        byte[] content = reportService.generateOvertimeReport(startDate, endDate, format);
        return buildFileResponse("overtime_report", content, format);
    }

    @GetMapping("/leaves")
    @Operation(summary = "Leave Summary Report", description = "Generates details of approved leaves within a date range (Admin/HR/Principal/VP only).")
    public ResponseEntity<byte[]> getLeaveReport(
            @RequestParam("startDate") LocalDate startDate,
            @RequestParam("endDate") LocalDate endDate,
            @RequestParam(value = "format", defaultValue = "pdf") String format) {

        checkReportAccess();
        byte[] content = reportService.generateLeaveReport(startDate, endDate, format);
        return buildFileResponse("leave_report", content, format);
    }

    @GetMapping("/monthly-sheet")
    @Operation(summary = "Monthly Attendance Sheet", description = "Generates a day-by-day attendance grid for a month (Admin/HR/Principal/VP only).")
    public ResponseEntity<byte[]> getMonthlyAttendanceSheet(
            @RequestParam("month") int month,
            @RequestParam("year") int year,
            @RequestParam(value = "format", defaultValue = "pdf") String format) {

        checkReportAccess();
        // month and year reach the service as given; no range check is made in this class.
        byte[] content = reportService.generateMonthlyAttendanceSheet(month, year, format);
        return buildFileResponse("monthly_sheet", content, format);
    }

    @GetMapping("/salary-summary")
    @Operation(summary = "Salary Summary Report", description = "Generates a summary of present days, leaves, and working hours for salary processing (Admin/HR/Principal/VP only).")
    public ResponseEntity<byte[]> getSalarySummary(
            @RequestParam("month") int month,
            @RequestParam("year") int year,
            @RequestParam(value = "format", defaultValue = "pdf") String format) {

        checkReportAccess();
        byte[] content = reportService.generateSalarySummary(month, year, format);
        return buildFileResponse("salary_summary", content, format);
    }

    /**
     * Only the TEACHER role is refused; every other role passes. An authenticated principal must
     * be present and must be a UserAccount, because the authentication is read and its principal
     * cast with no check.
     */
    private void checkReportAccess() {
        UserAccount currentUser = (UserAccount) SecurityContextHolder.getContext().getAuthentication().getPrincipal();
        Role role = currentUser.getRole();
        if (role == Role.TEACHER) {
            throw new SecurityException("Access denied. Teachers cannot retrieve summary attendance reports.");
        }
    }

    /**
     * Maps the format to an extension and content type without regard to case. Traced: "CSV" gives
     * filename.csv as text/csv; "Excel" or "xlsx" gives filename.xlsx with the spreadsheet type;
     * any other value, such as "docx", falls through to filename.pdf as application/pdf.
     */
    private ResponseEntity<byte[]> buildFileResponse(String filename, byte[] content, String format) {
        MediaType mediaType;
        String ext = format.toLowerCase();
        String contentType;
        if ("csv".equals(ext)) {
            mediaType = MediaType.parseMediaType("text/csv");
            contentType = "text/csv";
        } else if ("excel".equals(ext) || "xlsx".equals(ext)) {
            mediaType = MediaType.parseMediaType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
            contentType = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
            // Turns "excel" into the real file extension so the saved file opens as a spreadsheet.
            ext = "xlsx";
        } else {
            mediaType = MediaType.APPLICATION_PDF;
            contentType = "application/pdf";
            ext = "pdf";
        }

        // The attachment disposition makes browsers save the body as a file with the quoted name;
        // the explicit Content-Type header and contentType() both carry the same type.
        return ResponseEntity.ok()
                .header(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=\"" + filename + "." + ext + "\"")
                .header(HttpHeaders.CONTENT_TYPE, contentType)
                .contentType(mediaType)
                .body(content);
    }
}
