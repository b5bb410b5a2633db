/*
 * Contract for teacher leave handling. It covers managing leave policies, the apply, approve and
 * cancel workflow for leave requests, and per-teacher history. It also covers a paged, filtered
 * admin listing and yearly leave balances. Methods that change data take the acting username, and
 * the request workflow methods also take a role string.
 */
package com.solledex.NambaSchool.teacherattendance.service;

import com.solledex.NambaSchool.teacherattendance.dto.LeaveDto;

import java.time.LocalDate;
import java.util.List;

import org.springframework.data.domain.Page;

public interface LeaveManagementService {
    // Policy CRUD
    LeaveDto.LeavePolicyResponse createPolicy(LeaveDto.LeavePolicyRequest request, String username);
    LeaveDto.LeavePolicyResponse updatePolicy(Long policyId, LeaveDto.LeavePolicyRequest request, String username);
    List<LeaveDto.LeavePolicyResponse> getAllPolicies();
    void deletePolicy(Long policyId, String username);
    
    // Leave Application workflows
    LeaveDto.LeaveRequestResponse applyLeave(LeaveDto.LeaveRequestApply request, String username, String role);
    /**
     * Approval takes a separate request body along with the id, while cancellation needs only the
     * id and the caller.
     */
    LeaveDto.LeaveRequestResponse approveLeave(Long leaveRequestId, LeaveDto.LeaveApprovalRequest request, String username, String role);
    LeaveDto.LeaveRequestResponse cancelLeave(Long leaveRequestId, String username, String role);
    List<LeaveDto.LeaveRequestResponse> getTeacherLeaveHistory(String teacherUsername);
    /**
     * Each filter is an object type, so it can be passed as null, while page, size and the sort
     * arguments are always given; results come back as a Spring Data Page.
     */
    Page<LeaveDto.LeaveRequestResponse> getAdminLeaveRequests(
            Long teacherId, String status, Long leaveTypeId, Integer academicYear,
            LocalDate startDate, LocalDate endDate, int page, int size, String sortBy, String sortDirection);
            
    // Balances
    List<LeaveDto.LeaveBalanceResponse> getTeacherBalances(String teacherUsername, Integer year);
    void setupInitialBalancesForYear(Integer year, String username);
}
