package com.solledex.NambaSchool.schoolTimeTable;

import java.time.LocalTime;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Request form of a TimeTable entry, without the id.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class TimeTableDto {

    private String section;
    private String subject;
    private LocalTime startTime;
    private LocalTime endTime;
    private String dayOfWeek;
    private Long teacherId;
}
