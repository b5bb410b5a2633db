package com.solledex.NambaSchool.Dashboard;

import lombok.Builder;
import lombok.Data;

/**
 * Money amounts are Double, so they can carry floating-point rounding. Any value the builder
 * leaves unset is null.
 */
@Builder
@Data
public class DashboardDto {

    // --- Student Metrics ---
    private Long totalStudents;
    private Long totalTeachers;
    private Long totalClasses;
    private Double studentGrowthPercentage;

    // --- Financial Metrics ---
    private Double feesCollectedYear; // Total collected for the academic year
    private Double pendingFees;
    private Double todaysCollection;  // Money collected today
}
