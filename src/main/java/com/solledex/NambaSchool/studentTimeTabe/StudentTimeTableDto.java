/*
 * Carries one timetable row between callers and the service: an optional id, a start and end time,
 * and a text entry for each day from Monday to Saturday.
 */
package com.solledex.NambaSchool.studentTimeTabe;

import java.time.LocalTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class StudentTimeTableDto {

    private Long id;
    private LocalTime time;
    private LocalTime endtime;
    private String monday;
    private String tuesday;
    private String wednesday;
    private String thursday;
    private String friday;
    private String saturday;

}
