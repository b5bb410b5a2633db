/*
 * Reads leave balances, which are kept per teacher, leave policy and year, and always skips
 * deleted rows.
 */
package com.solledex.NambaSchool.teacherattendance.repository;

import com.solledex.NambaSchool.teacherattendance.entity.LeaveBalance;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface LeaveBalanceRepository extends JpaRepository<LeaveBalance, Long> {
    /**
     * Assumes one non-deleted balance per teacher, policy and year; duplicates make this
     * single-result lookup throw.
     */
    Optional<LeaveBalance> findByTeacherIdAndLeavePolicyIdAndYearAndDeletedFalse(
            Long teacherId, Long leavePolicyId, Integer year);
    List<LeaveBalance> findAllByTeacherIdAndYearAndDeletedFalse(Long teacherId, Integer year);
    List<LeaveBalance> findAllByYearAndDeletedFalse(Integer year);
}
