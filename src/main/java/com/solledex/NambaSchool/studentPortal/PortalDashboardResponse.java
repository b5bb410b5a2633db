/*
 * Carries the figures and lists a student dashboard shows, built through the Lombok builder and
 * read or changed through generated getters and setters; it only holds data and computes nothing
 * itself.
 */
package com.solledex.NambaSchool.studentPortal;

import java.util.List;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Any field left unset on the builder stays null.
 */
@Builder
@Getter
@Setter
@ToString
@EqualsAndHashCode
public class PortalDashboardResponse {

    private Double attendancePercentage;

    private Double totalFees;
    private Double paidFees;
    private Double pendingFees;

    private Integer upcomingExamCount;
    private List<UpcomingExamDto> upcomingExams;

    private Integer pendingHomeworkCount;
    private List<MonthlyAttendanceDTO> monthlyAttendance;
    private List<TodayTimetableDTO> todayTimetable;
    private List<AcademicPerformanceDTO> academicPerformance;

    private List<DashboardHomeworkDTO> homeworks;
}
