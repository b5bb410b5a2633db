/*
 * Spring Data JPA repository for StudentAttendance rows with Long ids, mostly derived finders
 * filtering by student, class assignment, academic year, marking teacher and date or date range.
 * Four JPQL queries give a per-teacher daily count, a single-row lookup, and which ids in a batch
 * of class assignments have morning or afternoon statuses on a date.
 */
package com.solledex.NambaSchool.attendance;

import java.time.LocalDate;
import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface StudentAttendanceRepository extends JpaRepository<StudentAttendance, Long> {

    List<StudentAttendance> findByAcademicClassAssignmentIdAndDate(Long academicClassAssignmentId, LocalDate date);

    /**
     * Traverses academicClassAssignment.academicYear.id, returning every row whose class
     * assignment belongs to that academic year.
     */
    List<StudentAttendance> findByAcademicClassAssignmentAcademicYearId(Long academicYearId);

    List<StudentAttendance> findByStudentId(Long studentId);

    List<StudentAttendance> findByMarkedById(Long markedById);

    /**
     * Between is inclusive at both ends, so a range from 1 to 31 March includes rows on those two
     * days.
     */
    List<StudentAttendance> findByStudentIdAndDateBetween(Long studentId, LocalDate startDate, LocalDate endDate);

    List<StudentAttendance> findByStudent_IdAndAcademicClassAssignment_Id(Long studentId, Long academicClassAssignmentId);

    List<StudentAttendance> findByStudent_IdAndAcademicClassAssignment_IdAndDate(Long studentId, Long academicClassAssignmentId, LocalDate date);

    List<StudentAttendance> findByStudent_IdAndAcademicClassAssignment_IdAndDateBetween(Long studentId, Long academicClassAssignmentId, LocalDate startDate, LocalDate endDate);

    /**
     * Counts rows the teacher marked on that date; COUNT yields 0, not null, when there are none.
     */
    @Query("""
            SELECT COUNT(a)
            FROM StudentAttendance a
            WHERE a.markedBy.id=:teacherId
            AND a.date=:date
            """)
    Long attendanceMarked(Long teacherId, LocalDate date);

    boolean existsByAcademicClassAssignmentIdAndDate(Long academicClassAssignmentId, LocalDate date);

    List<StudentAttendance> findByStudent_IdAndDateBetween(Long studentId, LocalDate startDate, LocalDate endDate);

    /**
     * Expects at most one row per student, class assignment and date; Spring Data throws if the
     * query yields more.
     */
    @Query("""
                SELECT sa
                FROM StudentAttendance sa
                WHERE sa.student.id = :studentId
                AND sa.academicClassAssignment.id = :academicClassAssignmentId
                AND sa.date = :date
            """)
    Optional<StudentAttendance> findAttendance(
            Long studentId,
            Long academicClassAssignmentId,
            LocalDate date
    );

    /**
     * GROUP BY returns each class assignment id once if it has any non-null morningStatus on the
     * date; ids without such rows are absent.
     */
    @Query("""
            SELECT sa.academicClassAssignment.id
            FROM StudentAttendance sa
            WHERE sa.academicClassAssignment.id IN :acaIds
            AND sa.date = :date
            AND sa.morningStatus IS NOT NULL
            GROUP BY sa.academicClassAssignment.id
            """)
    List<Long> findAcaIdsWithMorningAttendanceMarked(@Param("acaIds") List<Long> acaIds, @Param("date") LocalDate date);

    @Query("""
            SELECT sa.academicClassAssignment.id
            FROM StudentAttendance sa
            WHERE sa.academicClassAssignment.id IN :acaIds
            AND sa.date = :date
            AND sa.afternoonStatus IS NOT NULL
            GROUP BY sa.academicClassAssignment.id
            """)
    List<Long> findAcaIdsWithAfternoonAttendanceMarked(@Param("acaIds") List<Long> acaIds, @Param("date") LocalDate date); List<StudentAttendance> findByAcademicClassAssignmentIdAndDateBetween(
            Long academicClassAssignmentId,
            LocalDate startDate,
            LocalDate endDate
    );
}
