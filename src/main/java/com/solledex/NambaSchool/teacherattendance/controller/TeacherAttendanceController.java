/*
 * Exposes teacher attendance under /api/teacher-attendance: check-in and check-out, today's
 * record, history, a filtered admin list, and manual add, edit and delete. Every handler reads the
 * caller's UserAccount from the Spring Security context and resolves whose record is meant before
 * calling TeacherAttendanceService. A TEACHER always acts on the employee ID of their mapped
 * teacher profile, while other roles name the employee through the request body or a query
 * parameter. Manual corrections are limited to ADMIN, the admin list excludes only TEACHER, and
 * each result is wrapped with ApplicationResponse.success.
 */
package com.solledex.NambaSchool.teacherattendance.controller;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;
import com.solledex.NambaSchool.teacherattendance.dto.AttendanceDto;
import com.solledex.NambaSchool.teacherattendance.enums.TeacherAttendanceEnums;
import com.solledex.NambaSchool.teacherattendance.service.TeacherAttendanceService;
import com.solledex.NambaSchool.user.Role;
import com.solledex.NambaSchool.user.UserAccount;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.time.LocalDate;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/teacher-attendance")
@RequiredArgsConstructor
@Tag(name = "Teacher Attendance API", description = "Endpoints for Teacher Check-In, Check-Out, History, and Manual Corrections.")
public class TeacherAttendanceController {

    /**
     * Sole collaborator, set through the Lombok-generated constructor; no other state is held
     * between requests.
     */
    private final TeacherAttendanceService attendanceService;

    /**
     * Punch-in: the service receives the acting username separately from the target employee ID,
     * so a non-teacher caller can punch in on behalf of the employee named in the body.
     */
    @PostMapping("/check-in")
    @Operation(summary = "Check In", description = "Allows a teacher to punch in when arriving at school.")
    public ApplicationResponse<AttendanceDto.AttendanceResponse> checkIn(@RequestBody AttendanceDto.CheckInRequest request) {
        UserAccount account = (UserAccount) SecurityContextHolder.getContext().getAuthentication().getPrincipal();
        String employeeId;
        // For a TEACHER, the body's employeeId is ignored, so they punch only for themselves. For
        // every other role, the body value is passed through as given.
        if (account.getRole() == Role.TEACHER) {
            if (account.getTeacher() == null) {
                throw new IllegalStateException("Logged-in user is a teacher but has no teacher profile mapped.");
            }
            employeeId = account.getTeacher().getEmployeeId();
        } else {
            employeeId = request.getEmployeeId();
        }
        AttendanceDto.AttendanceResponse response = attendanceService.checkIn(request, employeeId, account.getUsername());
        return ApplicationResponse.success("Check-in successful", response);
    }

    /**
     * Mirrors check-in, with the same employee resolution but a different request type and service
     * call.
     */
    @PostMapping("/check-out")
    @Operation(summary = "Check Out", description = "Allows a teacher to punch out when leaving school.")
    public ApplicationResponse<AttendanceDto.AttendanceResponse> checkOut(@RequestBody AttendanceDto.CheckOutRequest request) {
        UserAccount account = (UserAccount) SecurityContextHolder.getContext().getAuthentication().getPrincipal();
        String employeeId;
        if (account.getRole() == Role.TEACHER) {
            if (account.getTeacher() == null) {
                throw new IllegalStateException("Logged-in user is a teacher but has no teacher profile mapped.");
            }
            employeeId = account.getTeacher().getEmployeeId();
        } else {
            employeeId = request.getEmployeeId();
        }
        AttendanceDto.AttendanceResponse response = attendanceService.checkOut(request, employeeId, account.getUsername());
        return ApplicationResponse.success("Check-out successful", response);
    }

    /**
     * Returns a single record for the current day, as determined by the service. Non-teachers must
     * name the employee.
     */
    @GetMapping("/today")
    @Operation(summary = "Get Today's Attendance", description = "Fetches the punch record for the current user for today.")
    public ApplicationResponse<AttendanceDto.AttendanceResponse> getTodayAttendance(
            @RequestParam(value = "employeeId", required = false) String employeeId) {
        UserAccount account = (UserAccount) SecurityContextHolder.getContext().getAuthentication().getPrincipal();
        String empId = employeeId;
        // For example, an ADMIN calling /today without employeeId gets IllegalArgumentException,
        // while a TEACHER's employeeId parameter is replaced by their own.
        if (account.getRole() == Role.TEACHER) {
            if (account.getTeacher() == null) {
                throw new IllegalStateException("Logged-in user is a teacher but has no teacher profile mapped.");
            }
            empId = account.getTeacher().getEmployeeId();
        } else if (empId == null) {
            throw new IllegalArgumentException("Employee ID is required for Admins.");
        }
        AttendanceDto.AttendanceResponse response = attendanceService.getTodayAttendance(empId);
        return ApplicationResponse.success("Today's attendance fetched", response);
    }

    @GetMapping("/history")
    @Operation(summary = "Get Attendance History", description = "Retrieves attendance records filtered by month, year, or a custom date.")
    public ApplicationResponse<List<AttendanceDto.AttendanceResponse>> getHistory(
            @RequestParam(value = "employeeId", required = false) String employeeId,
            @RequestParam(value = "month", required = false) Integer month,
            @RequestParam(value = "year", required = false) Integer year,
            @RequestParam(value = "date", required = false) LocalDate date) {
        UserAccount account = (UserAccount) SecurityContextHolder.getContext().getAuthentication().getPrincipal();
        String empId = employeeId;
        // Same resolution rule as today: teachers are pinned to their own ID, and other roles must
        // supply one.
        if (account.getRole() == Role.TEACHER) {
            if (account.getTeacher() == null) {
                throw new IllegalStateException("Logged-in user is a teacher but has no teacher profile mapped.");
            }
            empId = account.getTeacher().getEmployeeId();
        } else if (empId == null) {
            throw new IllegalArgumentException("Employee ID is required for Admins.");
        }
        // Month, year and date are all optional and forwarded unchanged, so the service decides
        // how a combination or an absence of them filters the records.
        List<AttendanceDto.AttendanceResponse> response = attendanceService.getAttendanceHistory(empId, month, year, date);
        return ApplicationResponse.success("Attendance history fetched", response);
    }

    @GetMapping("/admin-list")
    @Operation(summary = "Admin Attendance List", description = "Enables Admins to filter, search, paginate, and sort through all attendance records.")
    public ApplicationResponse<Page<AttendanceDto.AttendanceResponse>> getAdminList(
            @RequestParam(value = "employeeId", required = false) String employeeId,
            @RequestParam(value = "designation", required = false) String designation,
            @RequestParam(value = "status", required = false) String status,
            @RequestParam(value = "date", required = false) LocalDate date,
            @RequestParam(value = "month", required = false) Integer month,
            @RequestParam(value = "year", required = false) Integer year,
            @RequestParam(value = "fromDate", required = false) LocalDate fromDate,
            @RequestParam(value = "toDate", required = false) LocalDate toDate,
            @RequestParam(value = "page", defaultValue = "0") int page,
            @RequestParam(value = "size", defaultValue = "10") int size,
            @RequestParam(value = "sortBy", defaultValue = "attendanceDate") String sortBy,
            @RequestParam(value = "sortDir", defaultValue = "desc") String sortDir) {
        
        // Teachers are not allowed to query the full list
        UserAccount account = (UserAccount) SecurityContextHolder.getContext().getAuthentication().getPrincipal();
        // Deny-list: every role other than TEACHER passes, including HR and PRINCIPAL, which the
        // manual endpoints below reject.
        if (account.getRole() == Role.TEACHER) {
            throw new SecurityException("Access denied. Teachers cannot query the admin attendance list.");
        }

        // The text is upper-cased first, so lower- or mixed-case input is accepted. Text that
        // matches no constant name makes valueOf throw IllegalArgumentException before the service
        // is reached; a missing status stays null, meaning no status filter is sent.
        TeacherAttendanceEnums.AttendanceStatus statusEnum = status != null ? TeacherAttendanceEnums.AttendanceStatus.valueOf(status.toUpperCase()) : null;
        // With no parameters, the service gets page 0, size 10, sorted by attendanceDate
        // descending, and every filter as null.
        Page<AttendanceDto.AttendanceResponse> response = attendanceService.getAdminAttendanceList(
                employeeId, designation, statusEnum, date, month, year, fromDate, toDate, page, size, sortBy, sortDir);
        return ApplicationResponse.success("Admin attendance logs fetched", response);
    }

    @PostMapping("/manual")
    @Operation(summary = "Manual Add Attendance", description = "Allows administrators to manually add a punch record.")
    public ApplicationResponse<AttendanceDto.AttendanceResponse> addManualAttendance(@RequestBody AttendanceDto.ManualAttendanceRequest request) {
        UserAccount account = (UserAccount) SecurityContextHolder.getContext().getAuthentication().getPrincipal();
        // Exact match on ADMIN. Here the employee is named only inside the request body, because
        // this handler does no account-based resolution.
        if (account.getRole() != Role.ADMIN) {
            throw new SecurityException("Access denied. Only Admins can manually add attendance logs.");
        }
        AttendanceDto.AttendanceResponse response = attendanceService.addManualAttendance(request, account.getUsername());
        return ApplicationResponse.success("Manual attendance record created", response);
    }

    @PutMapping("/manual/{id}")
    @Operation(summary = "Manual Edit Attendance", description = "Allows administrators to manually modify an existing punch record.")
    public ApplicationResponse<AttendanceDto.AttendanceResponse> editManualAttendance(@PathVariable("id") Long id,
                                                                                 @RequestBody AttendanceDto.ManualAttendanceRequest request) {
        UserAccount account = (UserAccount) SecurityContextHolder.getContext().getAuthentication().getPrincipal();
        if (account.getRole() != Role.ADMIN) {
            throw new SecurityException("Access denied. Only Admins can manually update attendance logs.");
        }
        // The path id selects the record, and the full body supplies its new values; the admin's
        // username is passed along with them.
        AttendanceDto.AttendanceResponse response = attendanceService.editManualAttendance(id, request, account.getUsername());
        return ApplicationResponse.success("Manual attendance record updated", response);
    }

    @DeleteMapping("/manual/{id}")
    @Operation(summary = "Manual Delete Attendance", description = "Allows administrators to soft delete a punch record.")
    public ApplicationResponse<String> deleteManualAttendance(@PathVariable("id") Long id) {
        UserAccount account = (UserAccount) SecurityContextHolder.getContext().getAuthentication().getPrincipal();
        if (account.getRole() != Role.ADMIN) {
            throw new SecurityException("Access denied. Only Admins can delete attendance logs.");
        }
        // The service call returns nothing used here, and the response carries null data with only
        // the confirmation message.
        attendanceService.deleteManualAttendance(id, account.getUsername());
        return ApplicationResponse.success("Attendance record soft deleted successfully", null);
    }
}
