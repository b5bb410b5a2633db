/*
 * Carries one event result: the ids linking it to a registration, event, activity and academic
 * year, names for display, and its placing as a position name and order; Lombok supplies
 * accessors, builder and constructors.
 */
package com.solledex.NambaSchool.EventResults;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class EventResultDto {

    private Long id;
    private Long registrationId;
    private Long eventId;
    private Long activityId;
    private String activityName;
    private String teamName;
    private String positionName;
    private Integer positionOrder;
    private Long academicYearId;
    private String remarks;
}
