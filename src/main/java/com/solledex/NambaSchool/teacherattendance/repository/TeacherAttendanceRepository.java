/*
 * Reads teacher attendance records by teacher id or employee id and date, over date ranges, or for
 * one day with the teacher loaded. Specification support allows filtered searches, and every query
 * skips deleted records.
 */
package com.solledex.NambaSchool.teacherattendance.repository;

import com.solledex.NambaSchool.teacherattendance.entity.TeacherAttendance;

import java.time.LocalDate;
import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface TeacherAttendanceRepository extends JpaRepository<TeacherAttendance, Long>,
        JpaSpecificationExecutor<TeacherAttendance> {

    /**
     * A teacher is expected to have at most one live record per date; duplicates make these
     * single-result lookups throw rather than choose one.
     */
    Optional<TeacherAttendance> findByTeacherIdAndAttendanceDateAndDeletedFalse(
            Long teacherId, LocalDate attendanceDate);

    Optional<TeacherAttendance> findByEmployeeIdAndAttendanceDateAndDeletedFalse(
            String employeeId, LocalDate attendanceDate);

    /**
     * Reports whether a live record exists for that teacher and date without loading it.
     */
    boolean existsByTeacherIdAndAttendanceDateAndDeletedFalse(Long teacherId, LocalDate attendanceDate);

    /**
     * Employee id is matched against the id stored on the attendance record itself, so this check
     * does not go through the linked teacher.
     */
    boolean existsByEmployeeIdAndAttendanceDateAndDeletedFalse(String employeeId, LocalDate attendanceDate);

    /**
     * Get attendance records for a teacher within date range
     */
    List<TeacherAttendance> findAllByTeacherIdAndAttendanceDateBetweenAndDeletedFalse(
            Long teacherId, LocalDate startDate, LocalDate endDate);

    /**
     * Get all attendance records for a date range
     */
    List<TeacherAttendance> findAllByAttendanceDateBetweenAndDeletedFalse(
            LocalDate startDate, LocalDate endDate);

    /**
     * Get attendance records of a date with teacher details fetched
     */
    @Query("SELECT ta FROM TeacherAttendance ta " +
            "JOIN FETCH ta.teacher " +
            "WHERE ta.attendanceDate = :date " +
            "AND ta.deleted = false")
    List<TeacherAttendance> findAllByAttendanceDateWithTeacher(@Param("date") LocalDate date);
}
