/*
 * Plain Lombok data carriers with no logic. Requests name a leave policy by code, while responses
 * carry its id, code and name together. The approval request takes its status as free text,
 * whereas LeaveRequestResponse carries the LeaveRequestStatus enum, and LeaveApprovalResponse
 * gives approverRole as a string although the LeaveApproval entity stores a Role.
 */
package com.solledex.NambaSchool.teacherattendance.dto;

import com.solledex.NambaSchool.teacherattendance.enums.TeacherAttendanceEnums;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Groups the leave policy, leave request, approval and balance request and response types. Each
 * nested class is static, so it can be built or bound without a LeaveDto instance.
 */
public class LeaveDto {

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class LeavePolicyRequest {
        private String name;
        private String code;
        private Integer totalDays;
        private Boolean carryForward;
        private Integer maxCarry;
        private Boolean encashment;
        private Boolean requiresApproval;
        private Boolean allowHalfDay;
        private String genderRestriction;
        private String applicableEmployeeType;
        private Boolean probationAllowed;
        private Integer minimumServiceMonths;
        private Integer maximumContinuousDays;
        private Boolean documentsRequired;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class LeavePolicyResponse {
        private Long id;
        private String name;
        private String code;
        private Integer totalDays;
        private Boolean carryForward;
        private Integer maxCarry;
        private Boolean encashment;
        private Boolean requiresApproval;
        private Boolean allowHalfDay;
        private String genderRestriction;
        private String applicableEmployeeType;
        private Boolean probationAllowed;
        private Integer minimumServiceMonths;
        private Integer maximumContinuousDays;
        private Boolean documentsRequired;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class LeaveRequestApply {
        /**
         * The policy is named by its code only, unlike LeaveRequestResponse, which also carries
         * leavePolicyId.
         */
        private String leavePolicyCode;
        private LocalDate fromDate;
        private LocalDate toDate;
        /**
         * halfDay and session travel together; session is free text with no constraint in this
         * type.
         */
        private Boolean halfDay;
        private String session;
        private String reason;
        private String attachment;
        private Boolean emergency;
        private String contactNumber;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class LeaveApprovalRequest {
        /**
         * A String rather than the LeaveRequestStatus enum, so binding accepts any text, including
         * values that match no enum constant.
         */
        private String status;
        private String remarks;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class LeaveApprovalResponse {
        private Long id;
        private String approvedBy;
        private LocalDateTime approvedDate;
        private String remarks;
        /**
         * Text form of the approver's Role, the enum type that the LeaveApproval entity stores.
         */
        private String approverRole;
        private Integer approvalLevel;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class LeaveRequestResponse {
        private Long id;
        private Long teacherId;
        private String teacherName;
        private String employeeId;
        private Long leavePolicyId;
        private String leavePolicyCode;
        private String leavePolicyName;
        private LocalDate fromDate;
        private LocalDate toDate;
        private Boolean halfDay;
        private String session;
        private String reason;
        private String attachment;
        private Boolean emergency;
        private String contactNumber;
        /**
         * Jackson writes this by enum constant name, unlike the plain-text status of
         * LeaveApprovalRequest.
         */
        private TeacherAttendanceEnums.LeaveRequestStatus status;
        /**
         * A Double, so fractional day counts fit where whole numbers are not enough.
         */
        private Double numberOfDays;
        private LocalDateTime createdAt;
        private List<LeaveApprovalResponse> approvals;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class LeaveBalanceResponse {
        /**
         * Response form of one LeaveBalance row; teacherName and the policy code and name replace
         * the entity's teacher and policy links.
         */
        private Long id;
        private String teacherName;
        private String leavePolicyCode;
        private String leavePolicyName;
        private Integer year;
        private Double allocated;
        private Double used;
        private Double remaining;
        private Double carriedForward;
    }
}
