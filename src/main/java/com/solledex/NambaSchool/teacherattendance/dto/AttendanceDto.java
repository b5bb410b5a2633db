/*
 * Groups the teacher attendance payloads as static nested classes, each given Lombok accessors,
 * equals/hashCode, toString, a builder, and both empty and all-field constructors. The two clock
 * requests have identical fields and differ only by class. The response adds a record id, the
 * teacher's identity and timing figures. The manual request also carries an explicit date and
 * times.
 */
package com.solledex.NambaSchool.teacherattendance.dto;

import com.solledex.NambaSchool.teacherattendance.enums.TeacherAttendanceEnums;

import java.time.LocalDate;
import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Holds no state of its own and only namespaces the nested types, so callers refer to them as
 * AttendanceDto.CheckInRequest and so on.
 */
public class AttendanceDto {

    /**
     * Check in request
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class CheckInRequest {
        /**
         * Carries a string employee identifier; the response pairs this with a separate numeric
         * teacherId.
         */
        private String employeeId;
        private TeacherAttendanceEnums.AttendanceType attendanceType;
        private String location;
        private String ipAddress;
        private String device;
        private String remarks;
    }

    /**
     * Check out request
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class CheckOutRequest {
        private String employeeId;
        private TeacherAttendanceEnums.AttendanceType attendanceType;
        private String location;
        private String ipAddress;
        private String device;
        private String remarks;
    }

    /**
     * Attendance response
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class AttendanceResponse {
        private Long id;
        private String employeeId;
        private Long teacherId;
        private String teacherName;
        private LocalDate attendanceDate;
        private LocalDateTime checkInTime;
        private LocalDateTime checkOutTime;
        private TeacherAttendanceEnums.AttendanceStatus attendanceStatus;
        private Double workDuration;
        /**
         * Minute counts are boxed Integers, so an unset count is null rather than zero.
         */
        private Integer lateMinutes;
        private Integer earlyLeaveMinutes;
        private Integer overtimeMinutes;
        private String remarks;
        private TeacherAttendanceEnums.AttendanceType attendanceType;
        private String location;
        private String ipAddress;
        private String device;
    }

    /**
     * Manual attendance request
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class ManualAttendanceRequest {
        private String employeeId;
        private LocalDate attendanceDate;
        /**
         * Full timestamps sit beside a separate attendanceDate, and nothing here ties them to the
         * same day.
         */
        private LocalDateTime checkInTime;
        private LocalDateTime checkOutTime;
        private TeacherAttendanceEnums.AttendanceStatus attendanceStatus;
        private TeacherAttendanceEnums.AttendanceType attendanceType;
        private String remarks;
        private String location;
        private String ipAddress;
        private String device;
    }
}
