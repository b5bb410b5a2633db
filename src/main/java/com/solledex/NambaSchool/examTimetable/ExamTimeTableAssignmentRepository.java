package com.solledex.NambaSchool.examTimetable;

import java.time.LocalDate;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface ExamTimeTableAssignmentRepository extends JpaRepository<ExamTimeTableAssignment, Long> {

    // Find all assignments for a specific academic class assignment
    List<ExamTimeTableAssignment> findByAcademicClassAssignment_Id(Long classAssignmentId);

    // Find all assignments for a specific academic year
    List<ExamTimeTableAssignment> findByAcademicClassAssignment_AcademicYear_Id(Long academicYearId);

    // Find all assignments for a specific exam timetable
    List<ExamTimeTableAssignment> findByExamTimeTable_Id(Long examTimeTableId);

    /**
     * Returns subject rows, not assignments. A subject repeats once for each assignment row
     * linking its timetable to the class. Exams dated today count as upcoming. Same-day order is
     * not fixed.
     */
    @Query("""
    SELECT est
    FROM ExamTimeTableAssignment eta
    JOIN eta.examTimeTable ett
    JOIN ett.subjects est
    WHERE eta.academicClassAssignment.id = :acaId
    AND eta.isActive = true
    AND ett.isActive = true
    AND est.examDate >= :today
    ORDER BY est.examDate ASC
""")
    List<ExamSubjectTimetable> getUpcomingExams(@Param("acaId") Long acaId,
                                                @Param("today") LocalDate today);

}
