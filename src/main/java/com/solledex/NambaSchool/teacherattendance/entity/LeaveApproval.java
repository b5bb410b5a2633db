/*
 * JPA entity linking each approval row to its LeaveRequest through leave_request_id; this side
 * owns the foreign key, and LeaveRequest holds no field pointing back.
 */
package com.solledex.NambaSchool.teacherattendance.entity;

import com.solledex.NambaSchool.user.Role;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One log row per approval or rejection of a leave request.
 */
@Entity
@Table(name = "leave_approval")
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class LeaveApproval {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id")
    private Long id;

    /**
     * ManyToOne is fetched eagerly by default, so loading an approval also loads its leave
     * request.
     */
    @ManyToOne
    @JoinColumn(name = "leave_request_id")
    private LeaveRequest leaveRequest;

    @Column(name = "approved_by")
    private String approvedBy;

    @Column(name = "approved_date")
    private LocalDateTime approvedDate;

    @Column(name = "remarks", columnDefinition = "TEXT")
    private String remarks;

    /**
     * Role is stored by constant name, so renaming a Role constant leaves old rows unreadable,
     * while reordering the constants does no harm.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "approver_role")
    private Role approverRole;

    @Column(name = "approval_level")
    private Integer approvalLevel;
}
