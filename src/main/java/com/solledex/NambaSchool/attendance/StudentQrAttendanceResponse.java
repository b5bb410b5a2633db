/*
 * Carries the result of a QR attendance mark: the record, student, class, date, session, status
 * and a message, as a Lombok bean with builder and constructors.
 */
package com.solledex.NambaSchool.attendance;

import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class StudentQrAttendanceResponse {

    private Long attendanceId;

    private Long studentId;

    private String studentName;

    private String admissionNumber;

    private String rollNo;

    private Long academicClassAssignmentId;

    private String className;

    private String sectionName;

    private LocalDate date;

    private String session;

    private AttendanceStatus status;

    /**
     * As a primitive boolean, Lombok names its getter isAlreadyMarked, and it is false when the
     * builder or no-arg constructor leaves it unset.
     */
    private boolean alreadyMarked;

    private String profilePhoto;

    private String message;
}
