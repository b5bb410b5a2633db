/*
 * Holds an acaId with its student count and whether morning and afternoon attendance were marked,
 * with Lombok-generated accessors and builder.
 */
package com.solledex.NambaSchool.attendance;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class TeacherClassStatusDTO {
    private Long acaId;
    private Long studentCount;
    private boolean morningMarked;
    private boolean afternoonMarked;
}
