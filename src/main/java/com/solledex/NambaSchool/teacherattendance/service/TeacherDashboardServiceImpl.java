/*
 * Builds two read-only dashboard views from the injected repositories. The teacher view finds one
 * teacher by employee ID, then reads today's attendance row, this year's leave balances, holidays
 * in the next six months and that teacher's open leave requests, and maps each into DashboardDto
 * parts. The admin view counts one date's attendance records by status. It sets those counts
 * against the number of active teachers to get a not-checked-in count and an attendance
 * percentage. The two methods share no state beyond the repositories and can be called in any
 * order.
 */
package com.solledex.NambaSchool.teacherattendance.service;

import com.solledex.NambaSchool.exception.ResourceNotFoundException;
import com.solledex.NambaSchool.teacher.TeacherModel;
import com.solledex.NambaSchool.teacher.TeacherRepository;
import com.solledex.NambaSchool.teacherattendance.dto.DashboardDto;
import com.solledex.NambaSchool.teacherattendance.entity.LeaveBalance;
import com.solledex.NambaSchool.teacherattendance.entity.LeaveRequest;
import com.solledex.NambaSchool.teacherattendance.entity.SchoolHoliday;
import com.solledex.NambaSchool.teacherattendance.entity.TeacherAttendance;
import com.solledex.NambaSchool.teacherattendance.enums.TeacherAttendanceEnums;
import com.solledex.NambaSchool.teacherattendance.repository.LeaveBalanceRepository;
import com.solledex.NambaSchool.teacherattendance.repository.LeaveRequestRepository;
import com.solledex.NambaSchool.teacherattendance.repository.SchoolHolidayRepository;
import com.solledex.NambaSchool.teacherattendance.repository.TeacherAttendanceRepository;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Implements dashboard service interface.
 * Calculates teacher info, leaves, pending requests, and admin stats.
 */
@Service("teacherDashboardService")
@RequiredArgsConstructor
public class TeacherDashboardServiceImpl implements DashboardService {

    /**
     * Lombok's generated constructor fills these final repositories, and this class only reads
     * from them.
     */
    private final TeacherRepository teacherRepository;
    private final TeacherAttendanceRepository attendanceRepository;
    private final LeaveBalanceRepository balanceRepository;
    private final LeaveRequestRepository requestRepository;
    private final SchoolHolidayRepository holidayRepository;

    /**
     * One read-only transaction covers every repository read here, including the step from each
     * balance and request to its leave policy.
     */
    @Transactional(readOnly = true)
    @Override
    public DashboardDto.TeacherDashboardResponse getTeacherDashboard(String employeeId) {
        // An unknown employee ID throws ResourceNotFoundException, so no partial dashboard is ever
        // returned.
        TeacherModel teacher = teacherRepository.findByEmployeeId(employeeId)
                .orElseThrow(() -> new ResourceNotFoundException("Teacher not found with employee ID: " + employeeId));
        // The current year chosen here decides which leave-balance rows are read below.
        LocalDate today = LocalDate.now();
        int year = today.getYear();

        // Fetch Today's Attendance
        Optional<TeacherAttendance> todayAttendance = attendanceRepository.findByTeacherIdAndAttendanceDateAndDeletedFalse(
                teacher.getId(), today);

        // With no attendance row for today, the status is the literal "NOT_MARKED" rather than an
        // enum name.
        String status = todayAttendance.map(ta -> ta.getAttendanceStatus().name()).orElse("NOT_MARKED");
        // When the mapper returns null, Optional.map yields empty, so a missing row and a row
        // without a check-in both give null.
        LocalTime checkIn = todayAttendance.map(ta -> ta.getCheckInTime() != null ? ta.getCheckInTime().toLocalTime() : null).orElse(null);
        LocalTime checkOut = todayAttendance.map(ta -> ta.getCheckOutTime() != null ? ta.getCheckOutTime().toLocalTime() : null).orElse(null);
        // A null duration or late-minutes value on an existing row also maps to empty and falls
        // back to 0.0 or 0.
        Double duration = todayAttendance.map(TeacherAttendance::getWorkDuration).orElse(0.0);
        Integer late = todayAttendance.map(TeacherAttendance::getLateMinutes).orElse(0);

        // Fetch Leave Balances
        List<LeaveBalance> balances = balanceRepository.findAllByTeacherIdAndYearAndDeletedFalse(teacher.getId(), year);
        // Every balance row becomes one entry, including policies with nothing remaining.
        List<DashboardDto.LeaveBalanceInfo> leaveInfos = balances.stream()
                .map(b -> DashboardDto.LeaveBalanceInfo.builder()
                        .code(b.getLeavePolicy().getCode())
                        .name(b.getLeavePolicy().getName())
                        .remaining(b.getRemaining())
                        .used(b.getUsed())
                        .build())
                .collect(Collectors.toList());

        // Fetch Upcoming Holidays
        List<SchoolHoliday> holidays = holidayRepository.findAllByHolidayDateBetweenAndDeletedFalse(today, today.plusMonths(6));
        // Sorting by date must come before limit(5) so that the earliest five are kept; for
        // example, eight holidays in the window leave the first five by date.
        List<DashboardDto.UpcomingHolidayInfo> holidayInfos = holidays.stream()
                .sorted((h1, h2) -> h1.getHolidayDate().compareTo(h2.getHolidayDate()))
                .limit(5)
                .map(h -> DashboardDto.UpcomingHolidayInfo.builder()
                        .holidayName(h.getHolidayName())
                        .holidayDate(h.getHolidayDate())
                        .holidayType(h.getHolidayType().name())
                        .build())
                .collect(Collectors.toList());

        // Fetch Pending Leave Requests
        List<LeaveRequest> requests = requestRepository.findAllByTeacherIdAndDeletedFalse(teacher.getId());
        // Requests count as pending while unapproved or only partly approved at level 1 or 2; any
        // other status is left out.
        List<DashboardDto.PendingLeaveRequestInfo> pendingRequests = requests.stream()
                .filter(r -> r.getStatus() == TeacherAttendanceEnums.LeaveRequestStatus.PENDING
                        || r.getStatus() == TeacherAttendanceEnums.LeaveRequestStatus.LEVEL_1_APPROVED
                        || r.getStatus() == TeacherAttendanceEnums.LeaveRequestStatus.LEVEL_2_APPROVED)
                .map(r -> DashboardDto.PendingLeaveRequestInfo.builder()
                        .id(r.getId())
                        .policyCode(r.getLeavePolicy().getCode())
                        .fromDate(r.getFromDate())
                        .toDate(r.getToDate())
                        .numberOfDays(r.getNumberOfDays())
                        .reason(r.getReason())
                        .build())
                .collect(Collectors.toList());

        // A null last name leaves the first name followed by a trailing space.
        return DashboardDto.TeacherDashboardResponse.builder()
                .teacherName(teacher.getFirstName() + " " + (teacher.getLastName() != null ? teacher.getLastName() : ""))
                .employeeId(teacher.getEmployeeId())
                .todayDate(today)
                .todayAttendanceStatus(status)
                .checkInTime(checkIn)
                .checkOutTime(checkOut)
                .workingHours(duration)
                .lateMinutes(late)
                .leaveBalances(leaveInfos)
                .upcomingHolidays(holidayInfos)
                .pendingLeaveRequests(pendingRequests)
                .build();
    }

    @Transactional(readOnly = true)
    @Override
    public DashboardDto.AdminDashboardResponse getAdminDashboard(LocalDate date) {
        // A null date means today.
        LocalDate targetDate = date != null ? date : LocalDate.now();

        // Get All Active Teachers
        List<TeacherModel> activeTeachers = teacherRepository.findByStatusTrue();
        // The active-teacher count is the denominator for both not-checked-in and the percentage.
        long totalActive = activeTeachers.size();

        // Fetch Records for Date
        List<TeacherAttendance> records = attendanceRepository.findAllByAttendanceDateWithTeacher(targetDate);

        long presentCount = 0;
        long absentCount = 0;
        long lateCount = 0;
        long halfDayCount = 0;
        long onLeaveCount = 0;
        long holidayWeekOffCount = 0;

        // A status with no case below is added to no bucket.
        for (TeacherAttendance r : records) {
            switch (r.getAttendanceStatus()) {
                case PRESENT, EARLY_LEAVE -> presentCount++;
                // LATE adds to both counts, so lateCount is a subset of presentCount.
                case LATE -> {
                    lateCount++;
                    presentCount++;
                }
                case HALF_DAY -> halfDayCount++;
                case ABSENT, MISSED_PUNCH -> absentCount++;
                case ON_LEAVE -> onLeaveCount++;
                case HOLIDAY, WEEK_OFF -> holidayWeekOffCount++;
            }
        }

        // Every record counts as checked in, whatever its status; for example, 40 active teachers
        // and 34 records give 6 not checked in.
        long checkedInCount = records.size();
        long notCheckedInCount = totalActive - checkedInCount;

        double attendancePercent = 0.0;
        if (totalActive > 0) {
            // A half day counts as half a presence; for example, 30 present and 4 half days out of
            // 40 give (30 + 2) / 40 * 100 = 80.0. With no active teachers the value stays 0.0,
            // avoiding division by zero.
            attendancePercent = ((double) presentCount + (halfDayCount * 0.5)) / totalActive * 100.0;
        }

        // The percentage is rounded to two decimals; for example, 83.3333 becomes 8333.33, rounds
        // to 8333, and gives 83.33.
        return DashboardDto.AdminDashboardResponse.builder()
                .date(targetDate)
                .presentCount(presentCount)
                .absentCount(absentCount)
                .lateCount(lateCount)
                .halfDayCount(halfDayCount)
                .onLeaveCount(onLeaveCount)
                .holidayWeekOffCount(holidayWeekOffCount)
                .notCheckedInCount(notCheckedInCount)
                .attendancePercentage(Math.round(attendancePercent * 100.0) / 100.0)
                .build();
    }
}
