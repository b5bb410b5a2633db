/*
 * Container for the attendance dashboard payloads; the outer class has no state and each nested
 * type is a static Lombok data class with a builder, so callers write
 * DashboardDto.TeacherDashboardResponse.builder() without any DashboardDto instance.
 */
package com.solledex.NambaSchool.teacherattendance.dto;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Groups the teacher and admin attendance dashboard responses. Not the school dashboard of the
 * Dashboard package.
 */
public class DashboardDto {

    /**
     * One teacher's view of the current day, with its three lists typed by the LeaveBalanceInfo,
     * UpcomingHolidayInfo and PendingLeaveRequestInfo classes below.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class TeacherDashboardResponse {
        private String teacherName;
        private String employeeId;
        private LocalDate todayDate;
        private String todayAttendanceStatus;
        /**
         * Plain times of day, unlike the LocalDateTime check-in and check-out of
         * TeacherAttendance; todayDate supplies the date for both.
         */
        private LocalTime checkInTime;
        private LocalTime checkOutTime;
        private Double workingHours;
        private Integer lateMinutes;
        private List<LeaveBalanceInfo> leaveBalances;
        private List<UpcomingHolidayInfo> upcomingHolidays;
        private List<PendingLeaveRequestInfo> pendingLeaveRequests;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class LeaveBalanceInfo {
        private String code;
        private String name;
        private Double remaining;
        private Double used;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class UpcomingHolidayInfo {
        private String holidayName;
        private LocalDate holidayDate;
        private String holidayType;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class PendingLeaveRequestInfo {
        private Long id;
        private String policyCode;
        private LocalDate fromDate;
        private LocalDate toDate;
        private Double numberOfDays;
        private String reason;
    }

    /**
     * School-wide figures for one date, one Long count per attendance outcome plus a Double
     * percentage; every field is boxed, so any left unset by the builder is null.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class AdminDashboardResponse {
        private LocalDate date;
        private Long presentCount;
        private Long absentCount;
        private Long lateCount;
        private Long halfDayCount;
        private Long onLeaveCount;
        private Long holidayWeekOffCount;
        private Long notCheckedInCount;
        private Double attendancePercentage;
    }
}
