/*
 * JPA entity keyed by a generated id, with teacher and policy as many-to-one links and year as a
 * plain integer. Nothing in the mapping makes teacher, policy and year unique together, and
 * allocated, used, remaining and carriedForward are independent stored columns, so remaining
 * changes only when set explicitly.
 */
package com.solledex.NambaSchool.teacherattendance.entity;

import com.solledex.NambaSchool.teacher.TeacherModel;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Days allocated, used and remaining for one teacher, one leave policy and one calendar year.
 */
@Entity
@Table(name = "leave_balance")
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class LeaveBalance {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id")
    private Long id;

    @ManyToOne
    @JoinColumn(name = "teacher_id")
    private TeacherModel teacher;

    @ManyToOne
    @JoinColumn(name = "leave_policy_id")
    private LeavePolicy leavePolicy;

    @Column(name = "year")
    private Integer year;

    @Column(name = "allocated")
    private Double allocated;

    @Column(name = "used")
    private Double used;

    /**
     * Worked case: allocated 12 and used 2.5 leave remaining as it was until code writes 9.5 here.
     */
    @Column(name = "remaining")
    private Double remaining;

    @Column(name = "carried_forward")
    private Double carriedForward;

    @Column(name = "created_by")
    private String createdBy;

    @Column(name = "deleted")
    private Boolean deleted;
}
