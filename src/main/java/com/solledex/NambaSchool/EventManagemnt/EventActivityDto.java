/*
 * Carries an activity's id and name; Lombok generates the accessors, the builder and both
 * constructors.
 */
package com.solledex.NambaSchool.EventManagemnt;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class EventActivityDto {
    private Long id;
    private String activityName;
}
