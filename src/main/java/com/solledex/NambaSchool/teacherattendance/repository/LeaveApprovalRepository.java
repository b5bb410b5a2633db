/*
 * Stores leave approvals and fetches the ones linked to a single leave request.
 */
package com.solledex.NambaSchool.teacherattendance.repository;

import com.solledex.NambaSchool.teacherattendance.entity.LeaveApproval;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface LeaveApprovalRepository extends JpaRepository<LeaveApproval, Long> {
    /**
     * Returns an empty list, not null, when the request has no approvals.
     */
    List<LeaveApproval> findAllByLeaveRequestId(Long leaveRequestId);
}
