/*
 * Builds the leave API responses from leave policy, approval, request and balance records, with
 * one toResponse overload per record type. The request overload takes the request's approvals as a
 * separate list and maps each one through the approval overload, so callers load the approvals
 * themselves and pass them in. Every overload returns null for a null record. A missing teacher or
 * policy link becomes an empty name or a null id and code instead of causing a failure.
 */
package com.solledex.NambaSchool.teacherattendance.mapper;

import com.solledex.NambaSchool.teacherattendance.dto.LeaveDto;
import com.solledex.NambaSchool.teacherattendance.entity.LeaveApproval;
import com.solledex.NambaSchool.teacherattendance.entity.LeaveBalance;
import com.solledex.NambaSchool.teacherattendance.entity.LeavePolicy;
import com.solledex.NambaSchool.teacherattendance.entity.LeaveRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
public class LeaveMapper {

    /**
     * Copies every policy field straight across, with no derived values.
     */
    public LeaveDto.LeavePolicyResponse toResponse(LeavePolicy entity) {
        if (entity == null) return null;

        return LeaveDto.LeavePolicyResponse.builder()
                .id(entity.getId())
                .name(entity.getName())
                .code(entity.getCode())
                .totalDays(entity.getTotalDays())
                .carryForward(entity.getCarryForward())
                .maxCarry(entity.getMaxCarry())
                .encashment(entity.getEncashment())
                .requiresApproval(entity.getRequiresApproval())
                .allowHalfDay(entity.getAllowHalfDay())
                .genderRestriction(entity.getGenderRestriction())
                .applicableEmployeeType(entity.getApplicableEmployeeType())
                .probationAllowed(entity.getProbationAllowed())
                .minimumServiceMonths(entity.getMinimumServiceMonths())
                .maximumContinuousDays(entity.getMaximumContinuousDays())
                .documentsRequired(entity.getDocumentsRequired())
                .build();
    }

    /**
     * The approver role is written as its enum constant name, so the role must be set; the other
     * fields are copied as stored.
     */
    public LeaveDto.LeaveApprovalResponse toResponse(LeaveApproval entity) {
        if (entity == null) return null;

        return LeaveDto.LeaveApprovalResponse.builder()
                .id(entity.getId())
                .approvedBy(entity.getApprovedBy())
                .approvedDate(entity.getApprovedDate())
                .remarks(entity.getRemarks())
                .approverRole(entity.getApproverRole().name())
                .approvalLevel(entity.getApprovalLevel())
                .build();
    }

    /**
     * Approvals are passed apart from the request; a null list becomes an empty approvals list in
     * the response rather than null.
     */
    public LeaveDto.LeaveRequestResponse toResponse(LeaveRequest entity, List<LeaveApproval> approvals) {
        if (entity == null) return null;

        // Name and employee id stay empty strings when no teacher is linked. Otherwise the name is
        // first and last name joined by a space and trimmed, so a missing last name leaves no
        // trailing space.
        String teacherName = "";
        String employeeId = "";
        if (entity.getTeacher() != null) {
            teacherName = entity.getTeacher().getFirstName() + " " +
                    (entity.getTeacher().getLastName() != null ? entity.getTeacher().getLastName() : "");
            teacherName = teacherName.trim();
            employeeId = entity.getTeacher().getEmployeeId();
        }

        List<LeaveDto.LeaveApprovalResponse> approvalResponses = new ArrayList<>();
        if (approvals != null) {
            // The method reference resolves to the LeaveApproval overload because the stream
            // carries LeaveApproval elements, and the approvals keep the order of the given list.
            approvalResponses = approvals.stream()
                    .map(this::toResponse)
                    .collect(Collectors.toList());
        }

        // Policy id, code and name are each null when the request has no policy, so a response can
        // still be built for it.
        return LeaveDto.LeaveRequestResponse.builder()
                .id(entity.getId())
                .teacherId(entity.getTeacher() != null ? entity.getTeacher().getId() : null)
                .teacherName(teacherName)
                .employeeId(employeeId)
                .leavePolicyId(entity.getLeavePolicy() != null ? entity.getLeavePolicy().getId() : null)
                .leavePolicyCode(entity.getLeavePolicy() != null ? entity.getLeavePolicy().getCode() : null)
                .leavePolicyName(entity.getLeavePolicy() != null ? entity.getLeavePolicy().getName() : null)
                .fromDate(entity.getFromDate())
                .toDate(entity.getToDate())
                .halfDay(entity.getHalfDay())
                .session(entity.getSession())
                .reason(entity.getReason())
                .attachment(entity.getAttachment())
                .emergency(entity.getEmergency())
                .contactNumber(entity.getContactNumber())
                .status(entity.getStatus())
                .numberOfDays(entity.getNumberOfDays())
                .createdAt(entity.getCreatedAt())
                .approvals(approvalResponses)
                .build();
    }

    /**
     * Balance responses carry the teacher name but no teacher id. Allocated, used, remaining and
     * carried-forward are taken as stored, and remaining is not recomputed here.
     */
    public LeaveDto.LeaveBalanceResponse toResponse(LeaveBalance entity) {
        if (entity == null) return null;

        String teacherName = "";
        if (entity.getTeacher() != null) {
            teacherName = entity.getTeacher().getFirstName() + " " +
                    (entity.getTeacher().getLastName() != null ? entity.getTeacher().getLastName() : "");
            teacherName = teacherName.trim();
        }

        return LeaveDto.LeaveBalanceResponse.builder()
                .id(entity.getId())
                .teacherName(teacherName)
                .leavePolicyCode(entity.getLeavePolicy() != null ? entity.getLeavePolicy().getCode() : null)
                .leavePolicyName(entity.getLeavePolicy() != null ? entity.getLeavePolicy().getName() : null)
                .year(entity.getYear())
                .allocated(entity.getAllocated())
                .used(entity.getUsed())
                .remaining(entity.getRemaining())
                .carriedForward(entity.getCarriedForward())
                .build();
    }
}
