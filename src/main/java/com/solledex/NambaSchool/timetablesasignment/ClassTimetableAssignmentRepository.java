/*
 * Spring Data JPA queries over timetable slot entities, selected by teacher, class, section,
 * template, academic class assignment, day and period. Derived method names are parsed into
 * queries, while the @Query methods use JPQL with named parameters. Several of these queries reach
 * the timetableTemplate and academicClassAssignment associations through their ids.
 */
package com.solledex.NambaSchool.timetablesasignment;

import com.solledex.NambaSchool.Main.AcademicClassAssignment;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface ClassTimetableAssignmentRepository
        extends JpaRepository<ClassTimetableAssignment, Long> {

    /**
     * Day is matched exactly here, unlike the later day queries, which lower-case both sides; if
     * more than one slot matches, Spring Data throws rather than picking one.
     */
    @Query("""
SELECT a
FROM ClassTimetableAssignment a
WHERE a.teacherId = :teacherId
AND a.day = :day
AND a.period = :period
""")
    Optional<ClassTimetableAssignment> findConflict(
            @Param("teacherId") Long teacherId,
            @Param("day") String day,
            @Param("period") int period
    );

    List<ClassTimetableAssignment> findByClassId(Long classId);

    @Query("""
SELECT cta
FROM ClassTimetableAssignment cta
WHERE cta.timetableTemplate.id = :templateId
AND cta.academicClassAssignment.id = :academicClassAssignmentId
""")
    List<ClassTimetableAssignment> findByTimetableTemplateIdAndAcademicClassAssignmentId(
            @Param("templateId") Long templateId,
            @Param("academicClassAssignmentId") Long academicClassAssignmentId
    );

    boolean existsByAcademicClassAssignmentId(Long academicClassAssignmentId);

    boolean existsByTimetableTemplateId(Long templateId);

    List<ClassTimetableAssignment> findByTeacherId(Long teacherId);

    /**
     * DISTINCT collapses repeated slots, so a teacher with five periods in one class yields that
     * class assignment once.
     */
    @Query("""
SELECT DISTINCT cta.academicClassAssignment
FROM ClassTimetableAssignment cta
WHERE cta.teacherId = :teacherId
""")
    List<AcademicClassAssignment> findSubjectClasses(Long teacherId);

    /**
     * The fetch join loads each slot's template in the same query; rows come back in period order,
     * and day compares case-insensitively, so 'monday' matches 'Monday'.
     */
    @Query("""
SELECT t
FROM ClassTimetableAssignment t
LEFT JOIN FETCH t.timetableTemplate
WHERE t.teacherId=:teacherId
AND LOWER(t.day)=LOWER(:day)
ORDER BY t.period
""")
    List<ClassTimetableAssignment> findTodaySchedule(Long teacherId, String day);

    @Query("""
SELECT t
FROM ClassTimetableAssignment t
WHERE t.academicClassAssignment.id=:academicClassAssignmentId
AND LOWER(t.day)=LOWER(:day)
ORDER BY t.period
""")
    List<ClassTimetableAssignment> findTodayTimetable(Long academicClassAssignmentId, String day);

    /**
     * Every slot of the class section (one row per day and period).
     */
    List<ClassTimetableAssignment> findByClassIdAndSectionId(Long classId, Long sectionId);

    /**
     * Counts only slots whose subject is set, so empty periods of the class assignment are left
     * out of the total.
     */
    @Query("""
        SELECT COUNT(c)
        FROM ClassTimetableAssignment c
        WHERE c.academicClassAssignment.id = :acaId
        AND c.subjectId IS NOT NULL
        """)
    long countAssignedPeriods(Long acaId);

    boolean existsByTeacherIdAndAcademicClassAssignmentIdAndSubjectId(
            Long teacherId,
            Long academicClassAssignmentId,
            Long subject
    );

    List<ClassTimetableAssignment> findByAcademicClassAssignment_Id(Long academicClassAssignmentId);

}
