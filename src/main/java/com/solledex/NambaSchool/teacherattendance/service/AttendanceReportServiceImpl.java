/*
 * Builds tabular attendance and leave reports for a date range or a calendar month and returns
 * them as file bytes. Each public method loads rows through the repositories and filters, sorts or
 * counts them in memory. It then turns every output row into a String array that matches a header
 * array, and passes both to exportData, which picks CSV, Excel or PDF from the format string. The
 * monthly grid and the salary summary show one row per teacher from findByStatusTrue, built from
 * that teacher's records for the month. The late, overtime and leave reports show one row per
 * matching record or request.
 */
package com.solledex.NambaSchool.teacherattendance.service;

import com.solledex.NambaSchool.teacher.TeacherModel;
import com.solledex.NambaSchool.teacher.TeacherRepository;
import com.solledex.NambaSchool.teacherattendance.entity.LeaveRequest;
import com.solledex.NambaSchool.teacherattendance.entity.TeacherAttendance;
import com.solledex.NambaSchool.teacherattendance.enums.TeacherAttendanceEnums;
import com.solledex.NambaSchool.teacherattendance.repository.LeaveRequestRepository;
import com.solledex.NambaSchool.teacherattendance.repository.TeacherAttendanceRepository;
import com.solledex.NambaSchool.teacherattendance.util.DocumentExportUtil;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
public class AttendanceReportServiceImpl implements AttendanceReportService {

    private final TeacherAttendanceRepository attendanceRepository;
    private final LeaveRequestRepository leaveRequestRepository;
    private final TeacherRepository teacherRepository;

    @Override
    @Transactional(readOnly = true)
    public byte[] generateLateReport(LocalDate start, LocalDate end, String format) {
        // The derived Between query includes both the start and end dates.
        List<TeacherAttendance> records = attendanceRepository.findAllByAttendanceDateBetweenAndDeletedFalse(start, end);

        // Filter records that have lateMinutes > 0
        List<TeacherAttendance> lateRecords = records.stream()
                .filter(r -> r.getLateMinutes() != null && r.getLateMinutes() > 0)
                .sorted(Comparator.comparing(TeacherAttendance::getAttendanceDate))
                .collect(Collectors.toList());

        // Header order must match the order of values in each row array built in the loop below.
        String[] headers = {"Employee ID", "Teacher Name", "Date", "Check-In Time", "Late Minutes", "Remarks"};
        List<String[]> data = new ArrayList<>();

        // Twelve-hour clock with an AM/PM marker, so a 13:05 check-in prints as 01:05 PM.
        DateTimeFormatter timeFormatter = DateTimeFormatter.ofPattern("hh:mm a");

        for (TeacherAttendance r : lateRecords) {
            String teacherName = getTeacherFullName(r.getTeacher());
            // Only the time part of the check-in is shown, because the date column comes from
            // attendanceDate; a missing check-in prints N/A.
            String checkInStr = r.getCheckInTime() != null ? r.getCheckInTime().toLocalTime().format(timeFormatter) : "N/A";
            data.add(new String[]{
                    r.getEmployeeId(),
                    teacherName,
                    r.getAttendanceDate().toString(),
                    checkInStr,
                    String.valueOf(r.getLateMinutes()),
                    r.getRemarks() != null ? r.getRemarks() : ""
            });
        }

        // The title is used by the Excel and PDF exports only.
        return exportData("Late Attendance Report", headers, data, format);
    }

    @Override
    @Transactional(readOnly = true)
    public byte[] generateOvertimeReport(LocalDate start, LocalDate end, String format) {
        List<TeacherAttendance> records = attendanceRepository.findAllByAttendanceDateBetweenAndDeletedFalse(start, end);

        // Same selection as the late report but on overtimeMinutes: null or zero is dropped, and
        // rows go in attendance-date order.
        List<TeacherAttendance> otRecords = records.stream()
                .filter(r -> r.getOvertimeMinutes() != null && r.getOvertimeMinutes() > 0)
                .sorted(Comparator.comparing(TeacherAttendance::getAttendanceDate))
                .collect(Collectors.toList());

        String[] headers = {"Employee ID", "Teacher Name", "Date", "Check-In", "Check-Out", "Duration (Hours)", "Overtime (Mins)"};
        List<String[]> data = new ArrayList<>();

        // Same twelve-hour pattern as the late report, applied to both check-in and check-out.
        DateTimeFormatter timeFormatter = DateTimeFormatter.ofPattern("hh:mm a");

        for (TeacherAttendance r : otRecords) {
            String checkInStr = r.getCheckInTime() != null ? r.getCheckInTime().toLocalTime().format(timeFormatter) : "N/A";
            String checkOutStr = r.getCheckOutTime() != null ? r.getCheckOutTime().toLocalTime().format(timeFormatter) : "N/A";

            // Duration is printed with two decimals, so 7.5 becomes 7.50. Overtime stays in whole
            // minutes here, unlike the hours in the salary summary.
            data.add(new String[]{
                    r.getEmployeeId(),
                    getTeacherFullName(r.getTeacher()),
                    r.getAttendanceDate().toString(),
                    checkInStr,
                    checkOutStr,
                    String.format("%.2f", r.getWorkDuration()),
                    String.valueOf(r.getOvertimeMinutes())
            });
        }

        return exportData("Overtime Report", headers, data, format);
    }

    /**
     * A request is kept when it is not deleted, has one of the three approved statuses, and
     * overlaps the range: it starts on or before end and ends on or after start. For a range from
     * the 10th to the 20th, a request from the 5th to the 12th is kept and one ending on the 9th
     * is dropped.
     */
    @Override
    @Transactional(readOnly = true)
    public byte[] generateLeaveReport(LocalDate start, LocalDate end, String format) {
        // Fetch ALL leave requests and filter dynamically in-memory for the given date range
        List<LeaveRequest> requests = leaveRequestRepository.findAll().stream()
                .filter(lr -> !lr.getDeleted()
                        && (lr.getStatus() == TeacherAttendanceEnums.LeaveRequestStatus.APPROVED
                        || lr.getStatus() == TeacherAttendanceEnums.LeaveRequestStatus.LEVEL_1_APPROVED
                        || lr.getStatus() == TeacherAttendanceEnums.LeaveRequestStatus.LEVEL_2_APPROVED)
                        && !lr.getFromDate().isAfter(end)
                        && !lr.getToDate().isBefore(start))
                .sorted(Comparator.comparing(LeaveRequest::getFromDate))
                .collect(Collectors.toList());

        // Days Count is the request's own total, even when the request starts before or ends after
        // the chosen range.
        String[] headers = {"Employee ID", "Teacher Name", "Leave Type", "From Date", "To Date", "Days Count", "Status", "Reason"};
        List<String[]> data = new ArrayList<>();

        for (LeaveRequest lr : requests) {
            data.add(new String[]{
                    lr.getTeacher().getEmployeeId(),
                    getTeacherFullName(lr.getTeacher()),
                    lr.getLeavePolicy().getCode(),
                    lr.getFromDate().toString(),
                    lr.getToDate().toString(),
                    String.valueOf(lr.getNumberOfDays()),
                    lr.getStatus().name(),
                    lr.getReason()
            });
        }

        return exportData("Approved Leaves Report", headers, data, format);
    }

    @Override
    @Transactional(readOnly = true)
    public byte[] generateMonthlyAttendanceSheet(int month, int year, String format) {
        // YearMonth.of throws DateTimeException for a month outside 1 to 12, before any query
        // runs.
        YearMonth ym = YearMonth.of(year, month);
        LocalDate start = ym.atDay(1);
        LocalDate end = ym.atEndOfMonth();
        int totalDays = ym.lengthOfMonth();

        List<TeacherModel> teachers = teacherRepository.findByStatusTrue();
        List<TeacherAttendance> records = attendanceRepository.findAllByAttendanceDateBetweenAndDeletedFalse(start, end);

        // Index records for quick lookup: TeacherId -> Date -> Attendance
        Map<Long, Map<LocalDate, TeacherAttendance>> attendanceMap = new HashMap<>();
        for (TeacherAttendance r : records) {
            // If a teacher has more than one record on a date, the one later in the query result
            // replaces the earlier one in the map.
            attendanceMap.computeIfAbsent(r.getTeacher().getId(), k -> new HashMap<>())
                    .put(r.getAttendanceDate(), r);
        }

        // Headers: Employee ID, Teacher Name, 1, 2, 3 ... totalDays, Summary Columns
        String[] headers = new String[totalDays + 7];
        // Layout: indexes 0 and 1 are identity, index d + 1 is day d, and the five summary columns
        // start at totalDays + 2. For a 30-day month the array has 37 slots and Present sits at
        // index 32.
        headers[0] = "Employee ID";
        headers[1] = "Teacher Name";
        for (int i = 1; i <= totalDays; i++) {
            headers[i + 1] = String.valueOf(i);
        }
        headers[totalDays + 2] = "Present";
        headers[totalDays + 3] = "Absent";
        headers[totalDays + 4] = "Half Day";
        headers[totalDays + 5] = "Leave";
        headers[totalDays + 6] = "Holiday/Week-Off";

        List<String[]> data = new ArrayList<>();

        // Only teachers from findByStatusTrue get a row; records of other teachers in the month
        // are loaded but never shown.
        for (TeacherModel teacher : teachers) {
            String[] row = new String[totalDays + 7];
            row[0] = teacher.getEmployeeId();
            row[1] = getTeacherFullName(teacher);

            Map<LocalDate, TeacherAttendance> teacherDates = attendanceMap.getOrDefault(teacher.getId(), Collections.emptyMap());

            int present = 0, absent = 0, halfDay = 0, leave = 0, off = 0;

            // Every day of the month is visited, so the five counts plus any uncounted default
            // cells add up to totalDays.
            for (int day = 1; day <= totalDays; day++) {
                LocalDate date = ym.atDay(day);
                TeacherAttendance r = teacherDates.get(date);

                if (r == null) {
                    row[day + 1] = "-";
                    absent++; // default absent if no records found
                } else {
                    // LATE and EARLY_LEAVE keep their own codes but count toward Present, and
                    // MISSED_PUNCH counts toward Absent. A status not listed here shows "-" and is
                    // counted in no column.
                    switch (r.getAttendanceStatus()) {
                        case PRESENT:
                            row[day + 1] = "P"; present++; break;
                        case LATE:
                            row[day + 1] = "L"; present++; break;
                        case EARLY_LEAVE:
                            row[day + 1] = "EL"; present++; break;
                        case HALF_DAY:
                            row[day + 1] = "HD"; halfDay++; break;
                        case ABSENT:
                            row[day + 1] = "A"; absent++; break;
                        case MISSED_PUNCH:
                            row[day + 1] = "MP"; absent++; break;
                        case ON_LEAVE:
                            row[day + 1] = "LV"; leave++; break;
                        case HOLIDAY:
                            row[day + 1] = "H"; off++; break;
                        case WEEK_OFF:
                            row[day + 1] = "WO"; off++; break;
                        default:
                            row[day + 1] = "-"; break;
                    }
                }
            }

            row[totalDays + 2] = String.valueOf(present);
            row[totalDays + 3] = String.valueOf(absent);
            row[totalDays + 4] = String.valueOf(halfDay);
            row[totalDays + 5] = String.valueOf(leave);
            row[totalDays + 6] = String.valueOf(off);

            data.add(row);
        }

        // The month appears as its upper-case enum name, such as MARCH, followed by the year.
        return exportData("Monthly Attendance Grid - " + ym.getMonth().name() + " " + year, headers, data, format);
    }

    @Override
    @Transactional(readOnly = true)
    public byte[] generateSalarySummary(int month, int year, String format) {
        YearMonth ym = YearMonth.of(year, month);
        LocalDate start = ym.atDay(1);
        LocalDate end = ym.atEndOfMonth();

        List<TeacherModel> teachers = teacherRepository.findByStatusTrue();
        // Records are counted one by one, not per calendar day. Days with no record add nothing
        // here, unlike the grid, which counts them as absent.
        List<TeacherAttendance> records = attendanceRepository.findAllByAttendanceDateBetweenAndDeletedFalse(start, end);

        // Records grouped by teacher for quick lookups
        Map<Long, List<TeacherAttendance>> attendanceMap = records.stream()
                .collect(Collectors.groupingBy(r -> r.getTeacher().getId()));

        String[] headers = {"Employee ID", "Teacher Name", "Present Days", "Absent Days", "Half Days", "Leave Days", "Working Hours", "Overtime (Hrs)"};
        List<String[]> data = new ArrayList<>();

        for (TeacherModel teacher : teachers) {
            List<TeacherAttendance> teacherRecords = attendanceMap.getOrDefault(teacher.getId(), Collections.emptyList());

            int present = 0, absent = 0, halfDay = 0, leave = 0;
            double hours = 0.0;
            int overtimeMins = 0;

            for (TeacherAttendance r : teacherRecords) {
                // Null duration or overtime adds zero to the totals.
                hours += r.getWorkDuration() != null ? r.getWorkDuration() : 0.0;
                overtimeMins += r.getOvertimeMinutes() != null ? r.getOvertimeMinutes() : 0;

                // HOLIDAY, WEEK_OFF and any other unlisted status fall to default and count in no
                // day column, though their hours and overtime are still summed above.
                switch (r.getAttendanceStatus()) {
                    case PRESENT:
                    case LATE:
                    case EARLY_LEAVE:
                        present++; break;
                    case HALF_DAY:
                        halfDay++; break;
                    case ABSENT:
                    case MISSED_PUNCH:
                        absent++; break;
                    case ON_LEAVE:
                        leave++; break;
                    default:
                        break;
                }
            }

            // Overtime is converted from minutes to hours only at output, so 90 minutes prints as
            // 1.50.
            data.add(new String[]{
                    teacher.getEmployeeId(),
                    getTeacherFullName(teacher),
                    String.valueOf(present),
                    String.valueOf(absent),
                    String.valueOf(halfDay),
                    String.valueOf(leave),
                    String.format("%.2f", hours),
                    String.format("%.2f", overtimeMins / 60.0)
            });
        }

        return exportData("Salary Attendance Summary - " + ym.getMonth().name() + " " + year, headers, data, format);
    }

    // Helper methods
    private String getTeacherFullName(TeacherModel teacher) {
        // A null teacher gives an empty name. A null last name becomes an empty string, and trim
        // drops the trailing space, leaving only the first name.
        if (teacher == null) return "";
        return (teacher.getFirstName() + " " + (teacher.getLastName() != null ? teacher.getLastName() : "")).trim();
    }

    /**
     * Format matching ignores case. "csv" gives CSV without the title, "excel" or "xlsx" gives
     * Excel, and anything else, including null, gives PDF.
     */
    private byte[] exportData(String title, String[] headers, List<String[]> data, String format) {
        if ("csv".equalsIgnoreCase(format)) {
            return DocumentExportUtil.exportToCsv(headers, data);
        } else if ("excel".equalsIgnoreCase(format) || "xlsx".equalsIgnoreCase(format)) {
            return DocumentExportUtil.exportToExcel(title, headers, data);
        } else {
            return DocumentExportUtil.exportToPdf(title, headers, data);
        }
    }
}
