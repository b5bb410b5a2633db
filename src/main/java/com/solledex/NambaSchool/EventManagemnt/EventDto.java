/*
 * Event data exchanged with clients: name, date range, academic year, description and linked
 * activities; Lombok supplies the accessors, builder and constructors.
 */
package com.solledex.NambaSchool.EventManagemnt;

import com.solledex.NambaSchool.Activities.ActivityMasterDto;

import java.time.LocalDate;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class EventDto {

    private Long id;
    private String eventName;
    private LocalDate startDate;
    private LocalDate endDate;

    private Long academicYearId;
    private String academicYear;
    private String description;

    private List<Long> activityIds; // input
    private List<ActivityMasterDto> activities; // output
}
