/*
 * Holds one subject's exam slot for output, adding a subject name and a day string to the same
 * slot fields; Lombok generates accessors and a builder.
 */
package com.solledex.NambaSchool.examTimetable;

import java.time.LocalDate;
import java.time.LocalTime;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class SubjectScheduleResponse {
    private Long subjectId;
    private String subjectName;
    private LocalDate examDate;
    private String day;
    private LocalTime startTime;
    private LocalTime endTime;
    private String hallNo;
}
