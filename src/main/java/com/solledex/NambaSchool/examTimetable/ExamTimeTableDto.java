/*
 * Carries one exam timetable entry between layers as plain fields, with Lombok generating getters,
 * setters, equals, hashCode, toString, a builder and both no-argument and all-argument
 * constructors.
 */
package com.solledex.NambaSchool.examTimetable;

import java.time.LocalDate;
import java.time.LocalTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ExamTimeTableDto {
    private Long id;
    private String examName;
    private LocalDate startDate;
    private LocalDate endDate;
    private String standard;
    private String subjects;
    private LocalDate examDate;
    private LocalTime startTime;
    private LocalTime endTime;
    private String examType;
}
