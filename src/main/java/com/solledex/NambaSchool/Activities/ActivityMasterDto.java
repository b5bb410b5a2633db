/*
 * Carries an activity between the service and its callers, flattening its category, sport and
 * academic year into id-and-name pairs; Lombok generates accessors, a builder and both
 * constructors.
 */
package com.solledex.NambaSchool.Activities;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ActivityMasterDto {

    private Long id;

    private String activityName;

    private Long activityCategoryId;

    private String activityCategoryName;

    private Boolean groupActivity;

    private Integer maxParticipants;

    private Long sportId;

    private String sportName;

    private Long academicYearId;

    private String academicYear;
}
