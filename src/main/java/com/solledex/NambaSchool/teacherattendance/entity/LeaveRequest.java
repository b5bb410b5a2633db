/*
 * JPA entity tying one teacher and one leave policy to a date range. Both ends are LocalDate
 * values, halfDay and session qualify the range, and numberOfDays is stored rather than derived
 * from the dates, so changing fromDate or toDate does not update it. Fields that may run long use
 * TEXT columns.
 */
package com.solledex.NambaSchool.teacherattendance.entity;

import com.solledex.NambaSchool.teacher.TeacherModel;
import com.solledex.NambaSchool.teacherattendance.enums.TeacherAttendanceEnums;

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

import java.time.LocalDate;
import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.annotations.CreationTimestamp;

/**
 * A teacher's leave application. The status is stored by name, because the repository queries
 * compare it with the literal 'APPROVED'.
 */
@Entity
@Table(name = "leave_request")
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class LeaveRequest {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id")
    private Long id;

    /**
     * ManyToOne loads eagerly by default, so reading a request also reads its teacher and policy
     * rows.
     */
    @ManyToOne
    @JoinColumn(name = "teacher_id")
    private TeacherModel teacher;

    @ManyToOne
    @JoinColumn(name = "leave_policy_id")
    private LeavePolicy leavePolicy;

    @Column(name = "from_date")
    private LocalDate fromDate;

    @Column(name = "to_date")
    private LocalDate toDate;

    @Column(name = "half_day")
    private Boolean halfDay;

    @Column(name = "session")
    private String session;

    @Column(name = "reason", columnDefinition = "TEXT")
    private String reason;

    @Column(name = "attachment", columnDefinition = "TEXT")
    private String attachment;

    @Column(name = "emergency")
    private Boolean emergency;

    @Column(name = "contact_number")
    private String contactNumber;

    /**
     * Renaming a LeaveRequestStatus constant makes rows stored under the old name unreadable.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "status")
    private TeacherAttendanceEnums.LeaveRequestStatus status;

    @Column(name = "number_of_days")
    private Double numberOfDays;

    @Column(name = "created_by")
    private String createdBy;

    @Column(name = "updated_by")
    private String updatedBy;

    /**
     * Hibernate fills this once at insert from the current time; updatable false keeps later saves
     * from overwriting it, even when a detached copy holds null here.
     */
    @CreationTimestamp
    @Column(name = "created_at", updatable = false)
    private LocalDateTime createdAt;

    @Column(name = "deleted")
    private Boolean deleted;
}
