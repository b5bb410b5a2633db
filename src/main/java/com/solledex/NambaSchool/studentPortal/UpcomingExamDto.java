/*
 * Holds one upcoming exam's subject name, date, start time and end time, with Lombok-generated
 * accessors and a builder.
 */
package com.solledex.NambaSchool.studentPortal;

import java.time.LocalDate;
import java.time.LocalTime;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class UpcomingExamDto {
    private String subjectName;
    private LocalDate examDate;
    private LocalTime startTime;
    private LocalTime endTime;
}
