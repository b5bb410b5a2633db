/*
 * Spring Data repository for StudentExamMark rows, looked up by student, exam setup, class
 * assignment and timetable. Most methods are derived queries whose names Spring parses into WHERE
 * clauses. An underscore, as in ExamTimeTable_Id or AcademicClassAssignment_ClassEntity_Id, makes
 * the parser step into the related entity's property. Variants ending in IsNull cover rows saved
 * without a timetable, and OrderByGrandTotalDesc variants return the highest totals first.
 */
package com.solledex.NambaSchool.ExamMarkEntry;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface StudentExamMarkRepository extends JpaRepository<StudentExamMark, Long> {

    /**
     * For callers that have no timetable: a student has one row per timetable, so this returns the
     * latest of them. Callers that have a timetable use the ExamTimeTable_Id lookup below.
     */
    @Query("SELECT m FROM StudentExamMark m WHERE m.id = (SELECT MAX(x.id) FROM StudentExamMark x"
            + " WHERE x.student.id = :studentId AND x.examSetup.id = :examSetupId"
            + " AND x.academicClassAssignment.id = :academicClassAssignmentId)")
    Optional<StudentExamMark> findByStudentIdAndExamSetupIdAndAcademicClassAssignmentId(
            @Param("studentId") Long studentId, @Param("examSetupId") Long examSetupId,
            @Param("academicClassAssignmentId") Long academicClassAssignmentId);

    /**
     * Exact match that includes the timetable; it returns empty when no row matches, and with a
     * non-null timetable id the unique constraint allows at most one.
     */
    Optional<StudentExamMark> findByStudentIdAndExamSetupIdAndAcademicClassAssignmentIdAndExamTimeTable_Id(
            Long studentId, Long examSetupId, Long academicClassAssignmentId, Long examTimeTableId);

    List<StudentExamMark> findByExamSetupIdAndAcademicClassAssignmentId(
            Long examSetupId, Long academicClassAssignmentId);

    List<StudentExamMark> findByExamSetupIdAndAcademicClassAssignmentIdAndExamTimeTable_Id(
            Long examSetupId, Long academicClassAssignmentId, Long examTimeTableId);

    /**
     * Returns only rows whose timetable link is null, the counterpart of the timetable-specific
     * list lookup above.
     */
    List<StudentExamMark> findByExamSetupIdAndAcademicClassAssignmentIdAndExamTimeTableIsNull(
            Long examSetupId, Long academicClassAssignmentId);

    /**
     * One timetable's rows of every section of a class in one academic year, for the class
     * ranking.
     */
    List<StudentExamMark> findByExamSetupIdAndAcademicClassAssignment_ClassEntity_IdAndAcademicClassAssignment_AcademicYear_IdAndExamTimeTable_Id(
            Long examSetupId, Long classId, Long academicYearId, Long examTimeTableId);

    List<StudentExamMark> findByExamSetupIdAndAcademicClassAssignment_ClassEntity_IdAndAcademicClassAssignment_AcademicYear_IdAndExamTimeTableIsNull(
            Long examSetupId, Long classId, Long academicYearId);

    /**
     * Spans every section of the class in the year, sorted by grandTotal descending; unlike the
     * two lookups above, it applies no timetable filter, so rows from all timetables are mixed
     * together.
     */
    List<StudentExamMark> findByExamSetupIdAndAcademicClassAssignment_ClassEntity_IdAndAcademicClassAssignment_AcademicYear_IdOrderByGrandTotalDesc(
            Long examSetupId, Long classId, Long academicYearId);

    List<StudentExamMark> findByExamTimeTable_IdAndAcademicClassAssignmentId(
            Long examTimeTableId, Long academicClassAssignmentId);

    List<StudentExamMark> findByExamSetupIdAndAcademicClassAssignmentIdOrderByGrandTotalDesc(
            Long examSetupId, Long academicClassAssignmentId);

    List<StudentExamMark> findByStudentId(Long studentId);

    /**
     * Lets callers check whether any marks reference an exam setup without loading them.
     */
    boolean existsByExamSetupId(Long examSetupId);

    /**
     * Filters on the academic year through the row's class assignment, so it gathers one student's
     * marks across every exam setup and timetable of that year.
     */
    List<StudentExamMark> findByStudentIdAndAcademicClassAssignment_AcademicYear_Id(Long studentId, Long academicYearId);
}
