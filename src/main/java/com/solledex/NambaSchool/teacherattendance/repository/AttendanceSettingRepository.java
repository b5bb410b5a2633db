/*
 * Reads the attendance settings row through Spring Data JPA.
 */
package com.solledex.NambaSchool.teacherattendance.repository;

import com.solledex.NambaSchool.teacherattendance.entity.AttendanceSetting;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface AttendanceSettingRepository extends JpaRepository<AttendanceSetting, Long> {

    /**
     * Returns at most one non-deleted setting, and an empty Optional when none exists.
     */
    Optional<AttendanceSetting> findFirstByDeletedFalse();
}
