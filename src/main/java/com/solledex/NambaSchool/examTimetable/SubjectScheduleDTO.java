/*
 * Holds one subject's exam slot (subject id, date, start and end time, hall), with accessors and a
 * builder generated by Lombok.
 */
package com.solledex.NambaSchool.examTimetable;

import java.time.LocalDate;
import java.time.LocalTime;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class SubjectScheduleDTO {
    private Long subjectId;

    private LocalDate examDate;

    private LocalTime startTime;
    private LocalTime endTime;
    private String hallNo;
}
