/*
 * Returns dashboard metrics in an ApplicationResponse envelope, with one endpoint for teachers and
 * one for every other role. Both read the logged-in UserAccount from the Spring Security context
 * and check its role before calling DashboardService. The teacher view also needs the account's
 * linked teacher record, whose employee ID tells the service whose data to load.
 */
package com.solledex.NambaSchool.teacherattendance.controller;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;
import com.solledex.NambaSchool.teacherattendance.dto.DashboardDto;
import com.solledex.NambaSchool.teacherattendance.service.DashboardService;
import com.solledex.NambaSchool.user.Role;
import com.solledex.NambaSchool.user.UserAccount;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.time.LocalDate;

import lombok.RequiredArgsConstructor;

import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/teacher-attendance/dashboard")
@RequiredArgsConstructor
@Tag(name = "Attendance Dashboard API", description = "Endpoints for fetching dashboard metrics for Teachers and Admins.")
public class TeacherDashboardController {

    private final DashboardService dashboardService;

    @GetMapping("/teacher")
    @Operation(summary = "Teacher Dashboard Metrics", description = "Fetches today's punch logs, remaining leave quotas, and upcoming holidays for a teacher.")
    public ApplicationResponse<DashboardDto.TeacherDashboardResponse> getTeacherDashboard() {
        UserAccount currentUser = (UserAccount) SecurityContextHolder.getContext().getAuthentication().getPrincipal();
        // Reverse of the admin check: here only TEACHER may pass.
        if (currentUser.getRole() != Role.TEACHER) {
            throw new SecurityException("Only Teachers can access the teacher dashboard.");
        }
        // A teacher account without a linked teacher record has no employee ID to look up. It
        // fails here with a clear message rather than with a null pointer on the next line.
        if (currentUser.getTeacher() == null) {
            throw new IllegalStateException("Teacher profile not mapped to this user account.");
        }
        String employeeId = currentUser.getTeacher().getEmployeeId();
        DashboardDto.TeacherDashboardResponse response = dashboardService.getTeacherDashboard(employeeId);
        return ApplicationResponse.success("Teacher dashboard metrics fetched", response);
    }

    @GetMapping("/admin")
    @Operation(summary = "Admin Dashboard Metrics", description = "Fetches overall present, absent, late, leave ratios, and checked-in percentages for a date (Admin/HR/Principal/VP only).")
    public ApplicationResponse<DashboardDto.AdminDashboardResponse> getAdminDashboard(
            @RequestParam(value = "date", required = false) LocalDate date) {
        
        UserAccount currentUser = (UserAccount) SecurityContextHolder.getContext().getAuthentication().getPrincipal();
        Role role = currentUser.getRole();
        // Every role except TEACHER is admitted.
        if (role == Role.TEACHER) {
            throw new SecurityException("Access denied. Teachers cannot query the admin dashboard.");
        }

        // date is optional; when omitted it reaches the service as null, and any default is chosen
        // there.
        DashboardDto.AdminDashboardResponse response = dashboardService.getAdminDashboard(date);
        return ApplicationResponse.success("Admin dashboard metrics fetched", response);
    }
}
