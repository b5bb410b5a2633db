/*
 * Lombok builder data holder that pairs a day label with a present count.
 */
package com.solledex.NambaSchool.teacher;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class AttendanceChartDTO {
    private String day;
    private Integer presentCount;
}
