/*
 * Finds stored face profiles by teacher id or employee id, or lists every active one, always
 * leaving out deleted profiles.
 */
package com.solledex.NambaSchool.teacherattendance.repository;

import com.solledex.NambaSchool.teacherattendance.entity.TeacherFaceProfile;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface TeacherFaceProfileRepository extends JpaRepository<TeacherFaceProfile, Long> {

    /**
     * Each lookup expects at most one live profile per teacher id or employee id.
     */
    Optional<TeacherFaceProfile> findByTeacherIdAndDeletedFalse(Long teacherId);
    Optional<TeacherFaceProfile> findByEmployeeIdAndDeletedFalse(String employeeId);

    // All active, non-deleted face profiles
    List<TeacherFaceProfile> findByDeletedFalseAndActiveTrue();

    /**
     * Reports whether a live profile exists for the teacher without loading it.
     */
    boolean existsByTeacherIdAndDeletedFalse(Long teacherId);
}
