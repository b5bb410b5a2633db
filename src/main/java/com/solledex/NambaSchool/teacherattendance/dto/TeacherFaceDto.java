/*
 * Holds plain data shapes for enrolling a teacher's face and recording punches. Two request shapes
 * come in and two response shapes go out, and employeeId appears in all four. Lombok generates
 * accessors, equals, hashCode, toString, both constructors and a builder for each nested class.
 * None of them holds logic or shared state.
 */
package com.solledex.NambaSchool.teacherattendance.dto;

import com.solledex.NambaSchool.teacherattendance.enums.TeacherAttendanceEnums;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

public class TeacherFaceDto {

    // ==================== DTOs ====================

    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    @Builder
    public static class EnrollRequest {
        private Long teacherId;
        private String employeeId;
        /**
         * Embedding and photo travel as plain strings, so any encoding is left to whoever fills
         * them.
         */
        private String faceEmbedding;
        private String photoData;
    }

    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    @Builder
    public static class PunchRequest {
        /**
         * A punch names the teacher by employeeId alone, unlike enrolment, which also carries
         * teacherId.
         */
        private String employeeId;
        private String punchType;
        private Double confidence;
        private String photoData;
        private String location;
        private String device;
        private String remarks;
    }

    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    @Builder
    public static class FaceProfileResponse {
        private Long profileId;
        private Long teacherId;
        private String employeeId;
        private String teacherName;
        private String designation;
        private String photo;
        private String photoData;
        private String faceEmbedding;
        private LocalDateTime enrolledAt;
        private Boolean isEnrolled;
    }

    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    @Builder
    public static class PunchResponse {
        private Long teacherId;
        private String employeeId;
        private String teacherName;
        private String designation;
        private String punchType;
        private LocalDateTime punchTime;
        /**
         * Status is the shared AttendanceStatus enum, while punchType stays a free string.
         */
        private TeacherAttendanceEnums.AttendanceStatus status;
        private String message;
        /**
         * Both fields are boxed, so either can hold null where it does not apply.
         */
        private Integer lateMinutes;
        private Double workDuration;
        private String photo;
    }
}
