/*
 * Holds one row of today's dashboard timetable, either a class period or a break, with
 * preformatted 12-hour start and end times.
 */
package com.solledex.NambaSchool.studentPortal;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class TodayTimetableDTO {
    private String startTime;
    private String endTime;
    private String subjectName;
    private String teacherName;
    private Integer period;
}
