/*
 * Groups two Lombok data classes for holidays: a request that carries name, date and type, and a
 * response that repeats those fields and adds a Long id.
 */
package com.solledex.NambaSchool.teacherattendance.dto;

import com.solledex.NambaSchool.teacherattendance.enums.TeacherAttendanceEnums;

import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Has no fields or annotations of its own and only namespaces the two nested types.
 */
public class HolidayDto {

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class HolidayRequest {
        private String holidayName;
        private LocalDate holidayDate;
        private TeacherAttendanceEnums.HolidayType holidayType;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class HolidayResponse {
        private Long id;
        private String holidayName;
        private LocalDate holidayDate;
        private TeacherAttendanceEnums.HolidayType holidayType;
    }
}
