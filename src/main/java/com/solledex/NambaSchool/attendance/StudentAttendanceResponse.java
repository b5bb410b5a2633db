/*
 * Carries one student's attendance for a date as a flat value built through a Lombok builder.
 * Lombok also supplies accessors, toString and field-by-field equality.
 */
package com.solledex.NambaSchool.attendance;

import java.time.LocalDate;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@Builder
@ToString
@EqualsAndHashCode
public class StudentAttendanceResponse {
    private Long id;
    private Long studentId;
    private String studentName;
    private AttendanceStatus status;
    private LocalDate date;
    private String remarks;

    private AttendanceStatus morningStatus;
    private AttendanceStatus afternoonStatus;
    private String morningRemarks;
    private String afternoonRemarks;

    /**
     * Each session records who marked it as an id paired with a display name.
     */
    private Long markedByMorningId;
    private String markedByMorningName;
    private Long markedByAfternoonId;
    private String markedByAfternoonName;
}
