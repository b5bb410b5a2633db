/*
 * Spring Data repository for StudentSubjectMark. It adds a ranked lookup written in JPQL and a
 * derived lookup that walks through the parent StudentExamMark.
 */
package com.solledex.NambaSchool.ExamMarkEntry;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface StudentSubjectMarkRepository extends JpaRepository<StudentSubjectMark, Long> {

    /**
     * The exam setup and class assignment are properties of the parent mark row, so they are
     * reached through studentExamMark.
     */
    @Query("SELECT s FROM StudentSubjectMark s"
            + " WHERE s.examSubject.id = :examSubjectId"
            + " AND s.studentExamMark.examSetup.id = :examSetupId"
            + " AND s.studentExamMark.academicClassAssignment.id = :academicClassAssignmentId"
            + " ORDER BY s.obtainedTotal DESC")
    List<StudentSubjectMark> findByExamSubjectIdAndExamSetupIdAndAcademicClassAssignmentIdOrderByObtainedTotalDesc(
            @Param("examSubjectId") Long examSubjectId,
            @Param("examSetupId") Long examSetupId,
            @Param("academicClassAssignmentId") Long academicClassAssignmentId);

    /**
     * The underscore makes Spring Data follow studentExamMark, then academicClassAssignment, then
     * id. Unlike the query above, it does not filter by exam setup and returns rows unordered.
     */
    List<StudentSubjectMark> findByExamSubjectIdAndStudentExamMark_AcademicClassAssignment_Id(
            Long examSubjectId, Long academicClassAssignmentId);
}
