/*
 * JPA entity matching LeaveDto's LeavePolicyRequest and LeavePolicyResponse field for field. The
 * allowance is whole days in totalDays and maxCarry, eligibility is a mix of flags, free-text
 * restrictions and integer limits, and createdBy, updatedBy and deleted appear in neither DTO.
 */
package com.solledex.NambaSchool.teacherattendance.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A leave type (for example casual leave) with its yearly allowance and eligibility rules.
 */
@Entity
@Table(name = "leave_policy")
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class LeavePolicy {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id")
    private Long id;

    @Column(name = "name")
    private String name;

    /**
     * No unique constraint is declared here, so two rows may share a code and a lookup by code
     * must allow for that.
     */
    @Column(name = "code")
    private String code;

    @Column(name = "total_days")
    private Integer totalDays;

    @Column(name = "carry_forward")
    private Boolean carryForward;

    @Column(name = "max_carry")
    private Integer maxCarry;

    @Column(name = "encashment")
    private Boolean encashment;

    @Column(name = "requires_approval")
    private Boolean requiresApproval;

    @Column(name = "allow_half_day")
    private Boolean allowHalfDay;

    /**
     * genderRestriction and applicableEmployeeType are free strings, not enums, so this mapping
     * does not check their values.
     */
    @Column(name = "gender_restriction")
    private String genderRestriction;

    @Column(name = "applicable_employee_type")
    private String applicableEmployeeType;

    @Column(name = "probation_allowed")
    private Boolean probationAllowed;

    @Column(name = "minimum_service_months")
    private Integer minimumServiceMonths;

    @Column(name = "maximum_continuous_days")
    private Integer maximumContinuousDays;

    @Column(name = "documents_required")
    private Boolean documentsRequired;

    @Column(name = "created_by")
    private String createdBy;

    @Column(name = "updated_by")
    private String updatedBy;

    @Column(name = "deleted")
    private Boolean deleted;
}
