package com.solledex.NambaSchool.EventResults;

import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One event entry of a student: the event, activity and team, with the result if one is stored.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class StudentEventPerformanceDto {

    private Long registrationId;
    private Long eventId;
    private String eventName;
    private LocalDate eventStartDate;
    private LocalDate eventEndDate;
    private Long academicYearId;
    private String academicYear;
    private Long activityId;
    private String activityName;
    private String categoryName;
    private String sportName;
    private Boolean groupActivity;
    private String teamName;
    private Long resultId;
    private String positionName;
    private Integer positionOrder;
    private String remarks;
    /** "Participated", or the position name when one is set */
    private String participationStatus;
}
