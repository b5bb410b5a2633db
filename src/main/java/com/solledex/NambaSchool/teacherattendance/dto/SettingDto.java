/*
 * Holds two Lombok data carriers for attendance settings: a request without an id and a response
 * that adds one. Lombok generates accessors, equals, hashCode, toString, a builder and both
 * constructors.
 */
package com.solledex.NambaSchool.teacherattendance.dto;

import java.time.LocalTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

public class SettingDto {

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class SettingRequest {
        private LocalTime officeStartTime;
        private LocalTime officeEndTime;
        /**
         * Boxed types here and below allow null, so a request may omit any setting.
         */
        private Integer gracePeriodMinutes;
        private Double minHalfDayHours;
        private Double minWorkingHours;
        private Double overtimeAfterHours;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class SettingResponse {
        /**
         * Only the response carries an identifier. Its other fields match the request one for one.
         */
        private Long id;
        private LocalTime officeStartTime;
        private LocalTime officeEndTime;
        private Integer gracePeriodMinutes;
        private Double minHalfDayHours;
        private Double minWorkingHours;
        private Double overtimeAfterHours;
    }

}
