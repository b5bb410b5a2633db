package com.solledex.NambaSchool.ExamMarkEntry;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface StudentExamMarkRepository extends JpaRepository<StudentExamMark, Long> {

    /**
     * This lookup ignores the timetable. If rows differ only by timetable, more than one match
     * makes this Optional lookup throw.
     */
    Optional<StudentExamMark> findByStudentIdAndExamSetupIdAndAcademicClassAssignmentId(
            Long studentId, Long examSetupId, Long academicClassAssignmentId);

    /**
     * The underscore makes Spring Data read ExamTimeTable_Id as the id of the examTimeTable
     * association.
     */
    Optional<StudentExamMark> findByStudentIdAndExamSetupIdAndAcademicClassAssignmentIdAndExamTimeTable_Id(
            Long studentId, Long examSetupId, Long academicClassAssignmentId, Long examTimeTableId);

    List<StudentExamMark> findByExamSetupIdAndAcademicClassAssignmentId(
            Long examSetupId, Long academicClassAssignmentId);

    List<StudentExamMark> findByExamSetupIdAndAcademicClassAssignmentIdAndExamTimeTable_Id(
            Long examSetupId, Long academicClassAssignmentId, Long examTimeTableId);

    List<StudentExamMark> findByExamTimeTable_IdAndAcademicClassAssignmentId(
            Long examTimeTableId, Long academicClassAssignmentId);

    List<StudentExamMark> findByExamSetupIdAndAcademicClassAssignmentIdOrderByGrandTotalDesc(
            Long examSetupId, Long academicClassAssignmentId);

    List<StudentExamMark> findByStudentId(Long studentId);

    boolean existsByExamSetupId(Long examSetupId);

    /**
     * Walks academicClassAssignment to its academicYear and matches on that year's id.
     */
    List<StudentExamMark> findByStudentIdAndAcademicClassAssignment_AcademicYear_Id(Long studentId, Long academicYearId);
}
