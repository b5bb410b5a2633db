/*
 * Holds one school's audit report totals; Lombok generates accessors, a builder and both
 * constructors.
 */
package com.solledex.NambaSchool.audit.dto;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class AuditReportSummaryDto {
    private String schoolName;
    private long totalActivities;
    private Map<String, Long> actionCounts;
}
