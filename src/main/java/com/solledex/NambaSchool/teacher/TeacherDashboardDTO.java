/*
 * Holds the data for a teacher's dashboard: counts for the day, attendance and homework status,
 * the day's schedule, and per-class performance and attendance trend lists.
 */
package com.solledex.NambaSchool.teacher;

import java.util.List;

import lombok.Builder;
import lombok.Data;

@Builder
@Data
public class TeacherDashboardDTO {

    private Long teacherId;
    private String teacherName;

    private Integer todayClasses;
    private Integer remainingClasses;
    private Integer totalStudents;

    private Boolean attendanceMarked;
    private Integer homeworkAssigned;
    private Integer pendingCorrections;

    private List<TodayScheduleDTO> todaySchedule;

    private List<ClassPerformanceDTO> classPerformance;
    private List<AttendanceChartDTO> attendanceTrend;
}
