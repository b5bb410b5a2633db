/*
 * One row of a per-school activity report, giving the school's id and name with its activity
 * total, built through Lombok.
 */
package com.solledex.NambaSchool.audit.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SchoolWiseActivityReportDto {
    private Long schoolId;
    private String schoolName;
    private Long totalActivities;
}
