/*
 * Exposes the school's attendance settings over HTTP: the GET returns the current settings as
 * built by the settings service, and the PUT replaces them after a role check on the caller. Both
 * endpoints leave all storage to the service and wrap its result in the shared success envelope;
 * the update also passes the caller's username to the service.
 */
package com.solledex.NambaSchool.teacherattendance.controller;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;
import com.solledex.NambaSchool.teacherattendance.dto.SettingDto;
import com.solledex.NambaSchool.teacherattendance.service.AttendanceSettingService;
import com.solledex.NambaSchool.user.Role;
import com.solledex.NambaSchool.user.UserAccount;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import lombok.RequiredArgsConstructor;

import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/teacher-attendance/settings")
@Tag(name = "Attendance Settings Manager", description = "Endpoints for managing office timings and grace periods.")
@RequiredArgsConstructor
public class AttendanceSettingController {
    private final AttendanceSettingService settingService;

    @GetMapping
    @Operation(summary = "Get School Attendance Settings", description = "Retrieves office start, end times, grace periods, etc.")
    public ApplicationResponse<SettingDto.SettingResponse> getSettings() {
        SettingDto.SettingResponse response = settingService.getSetting();
        return ApplicationResponse.success("Settings fetched successfully", response);
    }

    @PutMapping
    @Operation(summary = "Update School Attendance Settings", description = "Updates office hours (Admin only).")
    public ApplicationResponse<SettingDto.SettingResponse> updateSettings(
            @RequestBody SettingDto.SettingRequest request) {
        
        // The principal is cast straight to UserAccount, so any principal of another type makes
        // this line throw ClassCastException before the role check is reached.
        UserAccount account = (UserAccount) SecurityContextHolder.getContext().getAuthentication().getPrincipal();
        
        // Every role other than ADMIN gets a SecurityException here, so the service is never
        // called and the settings stay unchanged.
        if (account.getRole() != Role.ADMIN) {
            throw new SecurityException("Only Admins can update attendance settings.");
        }
        
        // The service receives the new values together with the caller's username, and the
        // settings response it returns is sent back unchanged inside the envelope.
        SettingDto.SettingResponse response = settingService.updateSetting(request, account.getUsername());
        return ApplicationResponse.success("Settings updated successfully", response);
    }
}
