/*
 * Exposes holiday configuration under /api/school-holidays: admin-only add, update and delete,
 * plus an unrestricted listing. Each mutating handler reads the caller's UserAccount from the
 * Spring Security context and rejects any role other than ADMIN with SecurityException. It then
 * passes the request data and the caller's username to SchoolHolidayService and wraps the result
 * with ApplicationResponse.success.
 */
package com.solledex.NambaSchool.teacherattendance.controller;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;
import com.solledex.NambaSchool.teacherattendance.dto.HolidayDto;
import com.solledex.NambaSchool.teacherattendance.service.SchoolHolidayService;
import com.solledex.NambaSchool.user.Role;
import com.solledex.NambaSchool.user.UserAccount;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/school-holidays")
@RequiredArgsConstructor
@Tag(name = "School Holidays Manager", description = "Endpoints for configuring national, festival, school holidays, and vacations.")
public class SchoolHolidayController {

    /**
     * Only dependency, set through the Lombok-generated constructor; the controller keeps no state
     * between requests.
     */
    private final SchoolHolidayService holidayService;

    // 1. Add Holiday (ADMIN)
    @PostMapping
    @Operation(summary = "Add Holiday", description = "Registers a new holiday (Admin only).")
    public ApplicationResponse<HolidayDto.HolidayResponse> addHoliday(@RequestBody HolidayDto.HolidayRequest request) {
        // The cast requires the authenticated principal to be a UserAccount. This lookup and the
        // ADMIN-only check repeat unchanged in update and delete.
        UserAccount account = (UserAccount) SecurityContextHolder.getContext().getAuthentication().getPrincipal();
        // Exact match on ADMIN, so HR, PRINCIPAL and VICE_PRINCIPAL callers all fail here.
        if (account.getRole() != Role.ADMIN) {
            throw new SecurityException("Only Admins can register holidays.");
        }
        HolidayDto.HolidayResponse response = holidayService.addHoliday(request, account.getUsername());
        return ApplicationResponse.success("Holiday registered successfully", response);
    }

    // 2. Update Holiday (ADMIN)
    @PutMapping("/{id}")
    @Operation(summary = "Update Holiday", description = "Modifies an existing holiday configuration (Admin only).")
    public ApplicationResponse<HolidayDto.HolidayResponse> updateHoliday(@PathVariable("id") Long id,
                                                                         @RequestBody HolidayDto.HolidayRequest request) {
        UserAccount account = (UserAccount) SecurityContextHolder.getContext().getAuthentication().getPrincipal();
        if (account.getRole() != Role.ADMIN) {
            throw new SecurityException("Only Admins can modify holidays.");
        }
        // The path id selects the holiday, and the body carries the new values. The username is
        // passed alongside, as in add.
        HolidayDto.HolidayResponse response = holidayService.updateHoliday(id, request, account.getUsername());
        return ApplicationResponse.success("Holiday updated successfully", response);
    }

    // 3. Get All Holidays
    @GetMapping
    @Operation(summary = "List Holidays", description = "Lists all registered active holidays.")
    public ApplicationResponse<List<HolidayDto.HolidayResponse>> getAllHolidays() {
        // Unlike the other three handlers, this one never reads the security context, so any
        // request routed here gets the list without a role check.
        List<HolidayDto.HolidayResponse> response = holidayService.getAllHolidays();
        return ApplicationResponse.success("All holidays fetched", response);
    }

    // 4. Delete Holiday (ADMIN)
    @DeleteMapping("/{id}")
    @Operation(summary = "Delete Holiday", description = "Soft deletes a registered holiday (Admin only).")
    public ApplicationResponse<String> deleteHoliday(@PathVariable("id") Long id) {
        UserAccount account = (UserAccount) SecurityContextHolder.getContext().getAuthentication().getPrincipal();
        if (account.getRole() != Role.ADMIN) {
            throw new SecurityException("Only Admins can delete holidays.");
        }
        holidayService.deleteHoliday(id, account.getUsername());
        // Null payload: a successful delete returns only the confirmation message.
        return ApplicationResponse.success("Holiday deleted successfully", null);
    }
}
