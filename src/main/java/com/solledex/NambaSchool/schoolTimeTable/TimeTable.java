package com.solledex.NambaSchool.schoolTimeTable;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;

import java.time.LocalTime;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One flat timetable entry: section and subject as text, a start and end time, the day as text and
 * the teacher's id.
 */
@Entity
@Data
@NoArgsConstructor
@AllArgsConstructor
public class TimeTable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String section;

    private String subject;

    private LocalTime startTime;

    private LocalTime endTime;

    private String dayOfWeek;

    private Long teacherId;
}
