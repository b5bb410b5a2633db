/*
 * Carries an event registration across the API. Each referenced event and activity id is paired
 * with a display name, and members appear both as student class assignment ids and as
 * StudentSearchDto entries.
 */
package com.solledex.NambaSchool.EventRegistration;

import com.solledex.NambaSchool.MainDto.StudentSearchDto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class EventRegistrationDto {

    private Long id;

    private Long eventId;
    private String eventName;

    private Long activityId;
    private String activityName;

    private String teamName;

    private String description;

    private List<Long> studentClassAssignmentIds;
    private List<StudentSearchDto> studentClassAssignment;
}
