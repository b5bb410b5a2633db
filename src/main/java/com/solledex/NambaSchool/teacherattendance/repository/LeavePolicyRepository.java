/*
 * Finds non-deleted leave policies by code, by name, or all at once.
 */
package com.solledex.NambaSchool.teacherattendance.repository;

import com.solledex.NambaSchool.teacherattendance.entity.LeavePolicy;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface LeavePolicyRepository extends JpaRepository<LeavePolicy, Long> {
    /**
     * The code and name lookups each expect a single live match; an unknown value gives an empty
     * Optional.
     */
    Optional<LeavePolicy> findByCodeAndDeletedFalse(String code);
    Optional<LeavePolicy> findByNameAndDeletedFalse(String name);
    List<LeavePolicy> findAllByDeletedFalse();
}
