/*
 * Queries leave requests for overlap checks, per-teacher listings and approved leave on a given
 * day, with Specification support for filtered searches. Every query ignores deleted requests.
 */
package com.solledex.NambaSchool.teacherattendance.repository;

import com.solledex.NambaSchool.teacherattendance.entity.LeaveRequest;
import com.solledex.NambaSchool.teacherattendance.enums.TeacherAttendanceEnums;

import java.time.LocalDate;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * The overlap test treats both date ranges as inclusive. For example, existing leave from the 10th
 * to the 12th and a new request from the 12th to the 14th overlap, since 10 <= 14 and 12 >= 12.
 * Requests whose status is in the excluded list never count as overlapping. The approved-on-date
 * queries match only the final APPROVED status, so level 1 and level 2 approvals are not counted.
 * They also fetch teacher and policy in the same query, so both can be read from the results.
 */
@Repository
public interface LeaveRequestRepository extends JpaRepository<LeaveRequest, Long>,
        JpaSpecificationExecutor<LeaveRequest> {

    /**
     * Check if teacher has overlapping leave requests
     */
    @Query("SELECT COUNT(lr) > 0 FROM LeaveRequest lr " +
            "WHERE lr.teacher.id = :teacherId " +
            "AND lr.deleted = false " +
            "AND lr.status NOT IN (:excludedStatuses) " +
            "AND lr.fromDate <= :toDate " +
            "AND lr.toDate >= :fromDate")
    boolean existsOverlappingLeave(
            @Param("teacherId") Long teacherId,
            @Param("fromDate") LocalDate fromDate,
            @Param("toDate") LocalDate toDate,
            @Param("excludedStatuses") List<TeacherAttendanceEnums.LeaveRequestStatus> excludedStatuses
    );

    /**
     * Find leave requests by teacher
     */
    List<LeaveRequest> findAllByTeacherIdAndDeletedFalse(Long teacherId);

    /**
     * Find approved leave requests of a teacher that cover a specific date
     */
    @Query("SELECT lr FROM LeaveRequest lr " +
            "JOIN FETCH lr.teacher " +
            "JOIN FETCH lr.leavePolicy " +
            "WHERE lr.teacher.id = :teacherId " +
            "AND lr.deleted = false " +
            "AND :date BETWEEN lr.fromDate AND lr.toDate " +
            "AND lr.status = 'APPROVED'")
    List<LeaveRequest> findApprovedLeaveOnDate(
            @Param("teacherId") Long teacherId,
            @Param("date") LocalDate date
    );

    /**
     * Find approved leave requests for all teachers on a specific date
     */
    @Query("SELECT lr FROM LeaveRequest lr " +
            "JOIN FETCH lr.teacher " +
            "JOIN FETCH lr.leavePolicy " +
            "WHERE lr.deleted = false " +
            "AND :date BETWEEN lr.fromDate AND lr.toDate " +
            "AND lr.status = 'APPROVED'")
    List<LeaveRequest> findAllApprovedLeavesOnDate(@Param("date") LocalDate date);
}
