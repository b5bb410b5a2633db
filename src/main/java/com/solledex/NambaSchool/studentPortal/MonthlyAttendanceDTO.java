/*
 * Holds one month's day total, present and absent counts and percentage, built through Lombok's
 * builder.
 */
package com.solledex.NambaSchool.studentPortal;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class MonthlyAttendanceDTO {

    private String month;
    private Integer totalDays;
    private Double present;
    private Double absent;
    private Double percentage;
}
