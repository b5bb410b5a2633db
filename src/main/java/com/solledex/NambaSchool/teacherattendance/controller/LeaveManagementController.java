/*
 * Exposes leave endpoints under /api/leaves. These cover admin-only policy create, update and
 * delete, a policy list, teacher applications, approvals, cancellations, history, a filtered admin
 * request page, yearly balances and balance initialization. Each handler reads the caller's
 * UserAccount from the Spring Security context, checks its role inline, then delegates to
 * LeaveManagementService and wraps the result with ApplicationResponse.success. Every call that
 * changes data receives the caller's username. For a TEACHER, the employee ID always comes from
 * the mapped teacher profile, not from the request. Role denials surface as SecurityException, and
 * missing inputs as IllegalStateException or IllegalArgumentException thrown here.
 */
package com.solledex.NambaSchool.teacherattendance.controller;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;
import com.solledex.NambaSchool.teacherattendance.dto.LeaveDto;
import com.solledex.NambaSchool.teacherattendance.service.LeaveManagementService;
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
@RequestMapping("/api/leaves")
@RequiredArgsConstructor
@Tag(name = "Leave Management API", description = "Endpoints for leave policies, request submissions, approvals, and balance queries.")
public class LeaveManagementController {

    /**
     * Sole collaborator, set through the Lombok-generated constructor for this final field. The
     * controller keeps no other state, so each handler depends only on the security context and
     * its request inputs.
     */
    private final LeaveManagementService leaveService;

    // 1. Create Leave Policy (ADMIN)
    @PostMapping("/policy")
    @Operation(summary = "Create Leave Policy", description = "Defines a new leave configuration (Admin only).")
    public ApplicationResponse<LeaveDto.LeavePolicyResponse> createPolicy(@RequestBody LeaveDto.LeavePolicyRequest request) {
        // The cast requires an authenticated request whose principal is a UserAccount; any other
        // principal type makes this line throw ClassCastException before the role check runs. The
        // same lookup opens every handler here except getPolicies.
        UserAccount account = (UserAccount) SecurityContextHolder.getContext().getAuthentication().getPrincipal();
        // Allow-list of exactly ADMIN: HR, PRINCIPAL and VICE_PRINCIPAL are rejected here even
        // though they may use the approve endpoint.
        if (account.getRole() != Role.ADMIN) {
            throw new SecurityException("Only Admins can configure leave policies.");
        }
        // The service receives the login username as the acting user, not an employee ID.
        LeaveDto.LeavePolicyResponse response = leaveService.createPolicy(request, account.getUsername());
        return ApplicationResponse.success("Leave policy created successfully", response);
    }

    // 2. Update Leave Policy (ADMIN)
    @PutMapping("/policy/{id}")
    @Operation(summary = "Update Leave Policy", description = "Updates an existing leave policy configuration (Admin only).")
    public ApplicationResponse<LeaveDto.LeavePolicyResponse> updatePolicy(@PathVariable("id") Long id,
                                                                          @RequestBody LeaveDto.LeavePolicyRequest request) {
        UserAccount account = (UserAccount) SecurityContextHolder.getContext().getAuthentication().getPrincipal();
        if (account.getRole() != Role.ADMIN) {
            throw new SecurityException("Only Admins can update leave policies.");
        }
        LeaveDto.LeavePolicyResponse response = leaveService.updatePolicy(id, request, account.getUsername());
        return ApplicationResponse.success("Leave policy updated successfully", response);
    }

    // 3. Get All Leave Policies
    @GetMapping("/policy")
    @Operation(summary = "List Leave Policies", description = "Lists all configured active leave policies.")
    public ApplicationResponse<List<LeaveDto.LeavePolicyResponse>> getPolicies() {
        // No security context lookup and no role check: any request routed here gets the whole
        // list the service returns.
        List<LeaveDto.LeavePolicyResponse> response = leaveService.getAllPolicies();
        return ApplicationResponse.success("All leave policies fetched", response);
    }

    // 4. Delete Leave Policy (ADMIN)
    @DeleteMapping("/policy/{id}")
    @Operation(summary = "Delete Leave Policy", description = "Soft deletes a leave policy configuration (Admin only).")
    public ApplicationResponse<String> deletePolicy(@PathVariable("id") Long id) {
        UserAccount account = (UserAccount) SecurityContextHolder.getContext().getAuthentication().getPrincipal();
        if (account.getRole() != Role.ADMIN) {
            throw new SecurityException("Only Admins can delete leave policies.");
        }
        leaveService.deletePolicy(id, account.getUsername());
        // Null is passed as the payload, so a successful delete carries only the message.
        return ApplicationResponse.success("Leave policy deleted successfully", null);
    }

    // 5. Apply for Leave
    @PostMapping("/apply")
    @Operation(summary = "Apply for Leave", description = "Allows a teacher to submit a new leave request.")
    public ApplicationResponse<LeaveDto.LeaveRequestResponse> applyLeave(@RequestBody LeaveDto.LeaveRequestApply request) {
        UserAccount account = (UserAccount) SecurityContextHolder.getContext().getAuthentication().getPrincipal();
        // Only TEACHER may apply. Because of the branch order, the profile check runs only for
        // teachers, and every other role ends in the SecurityException below.
        if (account.getRole() == Role.TEACHER) {
            // A TEACHER account with no linked teacher record cannot be resolved to an employee
            // ID. It is rejected as IllegalStateException, not as a role denial.
            if (account.getTeacher() == null) {
                throw new IllegalStateException("Teacher profile not mapped to this user account.");
            }
            // The applicant comes from the account, never from the request body, so a teacher
            // files leave only for themselves.
            String employeeId = account.getTeacher().getEmployeeId();
            LeaveDto.LeaveRequestResponse response = leaveService.applyLeave(request, employeeId, account.getUsername());
            return ApplicationResponse.success("Leave application submitted successfully", response);
        } else {
            throw new SecurityException("Only teachers can apply for leave.");
        }
    }

    // 6. Approve/Reject Leave Request
    @PostMapping("/approve/{id}")
    @Operation(summary = "Approve/Reject Leave Request", description = "Performs multi-level approvals (HR/Vice-Principal for Level-1, Principal/Admin for Level-2).")
    public ApplicationResponse<LeaveDto.LeaveRequestResponse> approveLeave(@PathVariable("id") Long id,
                                                                           @RequestBody LeaveDto.LeaveApprovalRequest request) {
        UserAccount account = (UserAccount) SecurityContextHolder.getContext().getAuthentication().getPrincipal();
        Role role = account.getRole();
        // Four roles may act. Which approval level the decision counts for is left to the service,
        // which gets role.name() as a plain string; for example, Role.VICE_PRINCIPAL arrives as
        // "VICE_PRINCIPAL".
        if (role != Role.ADMIN && role != Role.HR && role != Role.PRINCIPAL && role != Role.VICE_PRINCIPAL) {
            throw new SecurityException("Access denied. You are not authorized to approve leave requests.");
        }
        LeaveDto.LeaveRequestResponse response = leaveService.approveLeave(id, request, account.getUsername(), role.name());
        return ApplicationResponse.success("Leave request status updated", response);
    }

    // 7. Cancel Leave
    @PostMapping("/cancel/{id}")
    @Operation(summary = "Cancel Leave Request", description = "Allows teachers to cancel pending leave requests, or admins to cancel approved leaves.")
    public ApplicationResponse<LeaveDto.LeaveRequestResponse> cancelLeave(@PathVariable("id") Long id) {
        UserAccount account = (UserAccount) SecurityContextHolder.getContext().getAuthentication().getPrincipal();
        // No role check here. Both the username and the role name are forwarded, so the service
        // decides which caller may cancel which request.
        LeaveDto.LeaveRequestResponse response = leaveService.cancelLeave(id, account.getUsername(), account.getRole().name());
        return ApplicationResponse.success("Leave request cancelled successfully", response);
    }

    // 8. Get Teacher Leave History
    @GetMapping("/history")
    @Operation(summary = "Get Leave History", description = "Fetches the full leave logs for a specific teacher.")
    public ApplicationResponse<List<LeaveDto.LeaveRequestResponse>> getHistory(@RequestParam(value = "employeeId", required = false) String employeeId) {
        UserAccount account = (UserAccount) SecurityContextHolder.getContext().getAuthentication().getPrincipal();
        String empId = employeeId;
        // A teacher always gets their own history, because the employeeId parameter is
        // overwritten; a TEACHER calling ?employeeId=X still receives their own log. Any other
        // role must supply the parameter; an HR caller who omits it gets IllegalArgumentException.
        if (account.getRole() == Role.TEACHER) {
            if (account.getTeacher() == null) {
                throw new IllegalStateException("Teacher profile not mapped to this user account.");
            }
            empId = account.getTeacher().getEmployeeId();
        } else if (empId == null) {
            throw new IllegalArgumentException("Employee ID is required for Admins.");
        }
        List<LeaveDto.LeaveRequestResponse> response = leaveService.getTeacherLeaveHistory(empId);
        return ApplicationResponse.success("Leave history fetched", response);
    }

    // 9. Admin List Leave Requests
    @GetMapping("/requests")
    @Operation(summary = "Admin Leave Request List", description = "Lists, filters, paginates, and sorts all school leave requests (Admin/HR/Principal/VP only).")
    public ApplicationResponse<Page<LeaveDto.LeaveRequestResponse>> getAdminRequests(
            @RequestParam(value = "teacherId", required = false) Long teacherId,
            @RequestParam(value = "status", required = false) String status,
            @RequestParam(value = "policyId", required = false) Long policyId,
            @RequestParam(value = "year", required = false) Integer year,
            @RequestParam(value = "fromDate", required = false) LocalDate fromDate,
            @RequestParam(value = "toDate", required = false) LocalDate toDate,
            @RequestParam(value = "page", defaultValue = "0") int page,
            @RequestParam(value = "size", defaultValue = "10") int size,
            @RequestParam(value = "sortBy", defaultValue = "fromDate") String sortBy,
            @RequestParam(value = "sortDir", defaultValue = "desc") String sortDir) {
        UserAccount account = (UserAccount) SecurityContextHolder.getContext().getAuthentication().getPrincipal();
        // Deny-list, unlike the ADMIN allow-list on the policy endpoints: any role other than
        // TEACHER reaches the query.
        if (account.getRole() == Role.TEACHER) {
            throw new SecurityException("Access denied. Teachers cannot query the admin leave requests list.");
        }
        // Filters are passed through untouched. With no parameters, the service gets page 0, size
        // 10, sorted by fromDate descending. Status stays a raw string here, whereas the
        // attendance admin list converts it to an enum first.
        Page<LeaveDto.LeaveRequestResponse> response = leaveService.getAdminLeaveRequests(teacherId, status, policyId, year, fromDate, toDate, page, size, sortBy, sortDir);
        return ApplicationResponse.success("Admin leave requests log fetched", response);
    }

    // 10. Get Leave Balances for a specific year
    @GetMapping("/balances")
    @Operation(summary = "Get Leave Balances", description = "Retrieves remaining and used leave quotas for a specific year.")
    public ApplicationResponse<List<LeaveDto.LeaveBalanceResponse>> getBalances(
            @RequestParam(value = "employeeId", required = false) String employeeId,
            @RequestParam(value = "year", required = false) Integer year) {
        UserAccount account = (UserAccount) SecurityContextHolder.getContext().getAuthentication().getPrincipal();
        String empId = employeeId;
        // Same employee resolution as history. Year is optional and may be forwarded as null,
        // leaving the service to decide what a missing year means.
        if (account.getRole() == Role.TEACHER) {
            if (account.getTeacher() == null) {
                throw new IllegalStateException("Teacher profile not mapped to this user account.");
            }
            empId = account.getTeacher().getEmployeeId();
        } else if (empId == null) {
            throw new IllegalArgumentException("Employee ID is required for Admins.");
        }
        List<LeaveDto.LeaveBalanceResponse> response = leaveService.getTeacherBalances(empId, year);
        return ApplicationResponse.success("Leave balance logs fetched", response);
    }

    // 11. Initialize Leave Balances for a year (ADMIN configuration)
    @PostMapping("/balances/initialize")
    @Operation(summary = "Initialize Leave Balances", description = "Populates active teacher leave balances for the year (Admin only).")
    public ApplicationResponse<String> initializeBalances(@RequestParam("year") Integer year) {
        UserAccount account = (UserAccount) SecurityContextHolder.getContext().getAuthentication().getPrincipal();
        // Admin-only. Year is a required query parameter, so Spring rejects a request without it
        // before this body runs.
        if (account.getRole() != Role.ADMIN) {
            throw new SecurityException("Only Admins can trigger leave balance initialization.");
        }
        leaveService.setupInitialBalancesForYear(year, account.getUsername());
        return ApplicationResponse.success("Leave balances initialized successfully", null);
    }
}
