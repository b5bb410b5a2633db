/*
 * Contract for dashboard data: a per-teacher view looked up by username, and an admin view for one
 * date.
 */
package com.solledex.NambaSchool.teacherattendance.service;

import com.solledex.NambaSchool.teacherattendance.dto.DashboardDto;

import java.time.LocalDate;

public interface DashboardService {
    DashboardDto.TeacherDashboardResponse getTeacherDashboard(String username);
    DashboardDto.AdminDashboardResponse getAdminDashboard(LocalDate date);
}
