package com.solledex.NambaSchool.teacher;

import lombok.Builder;
import lombok.Data;

/**
 * Today/Upcoming schedule for a teacher.
 * Flattened for easier UI rendering.
 *
 * Response format:
 * <p>
 * [
 *   {
 *     "className": "10",
 *     "section": "B",
 *     "day": "Monday",
 *     "period": 1,
 *     "startTime": "09:00:00",
 *     "endTime": "09:45:00"
 *   },
 *   ...
 * ]
 * </p>
 */
@Data
@Builder
public class TodayScheduleDTO {
    private String className;
    private String section;
    private String day;
    private Integer period;
    private String startTime;
    private String endTime;
}
