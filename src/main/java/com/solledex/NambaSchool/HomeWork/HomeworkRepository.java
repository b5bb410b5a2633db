/*
 * Spring Data repository for Homework entities: derived finders select by class assignment,
 * subject or academic year, while JPQL queries handle combined class and subject lists, the
 * optional-filter search and counts of homework created since a given time.
 */
package com.solledex.NambaSchool.HomeWork;

import com.solledex.NambaSchool.Main.AcademicClassAssignment;

import java.time.LocalDateTime;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface HomeworkRepository extends JpaRepository<Homework, Long> {

    List<Homework> findByAcademicClass_Id(Long id);

    List<Homework> findByAcademicClass_IdIn(List<Long> classIds);


    /**
     * Class and subject lists are matched independently, so any listed class with any listed
     * subject qualifies, not only the pairs given together.
     */
    @Query("""
           SELECT h
           FROM Homework h
           WHERE h.academicClass.id IN :classIds
           AND h.subject.id IN :subjectIds
           """)
    List<Homework> findByAcademicClass_IdInAndSubject_IdIn(
            List<Long> classIds,
            List<Long> subjectIds
    );

    List<Homework> findBySubject_Id(Long id);

    List<Homework> findByAcademicClass_IdAndSubject_Id(Long academicClassId, Long subjectId);

    boolean existsByAcademicClass(AcademicClassAssignment academicClass);

    /* ---------- Fetch homework by academic year ---------- */
    List<Homework> findByAcademicClass_AcademicYear_Id(Long academicYearId);

    List<Homework> findByAcademicClass_IdAndIsActiveTrue(Long academicClassId);

    /**
     * Each null argument switches its clause off, so passing only academicClassId returns every
     * active homework of that class; task type and status compare case-insensitively and both
     * createdAt bounds are inclusive.
     */
    @Query("""
            SELECT h
            FROM Homework h
            WHERE h.academicClass.id = :academicClassId
            AND h.isActive = true
            AND (:subjectId IS NULL OR h.subject.id = :subjectId)
            AND (:taskType IS NULL OR LOWER(h.taskType)=LOWER(:taskType))
            AND (:status IS NULL OR LOWER(h.status)=LOWER(:status))
            AND (:fromDate IS NULL OR h.createdAt >= :fromDate)
            AND (:toDate IS NULL OR h.createdAt <= :toDate)
            """)
    List<Homework> filterHomework(
            Long academicClassId,
            Long subjectId,
            String taskType,
            String status,
            LocalDateTime fromDate,
            LocalDateTime toDate
    );

    /**
     * Counts all homework created at or after start, with no upper bound or class filter, so it
     * means today only when start is the beginning of the day.
     */
    @Query("""
            SELECT COUNT(h)
            FROM Homework h
            WHERE h.createdAt>=:start
            """)
    Long countTodayHomework(LocalDateTime start);

    /**
     * Same count narrowed by class and subject lists, which match independently as in the list
     * query.
     */
    @Query("""
            SELECT COUNT(h)
            FROM Homework h
            WHERE h.createdAt >= :start
            AND h.academicClass.id IN :classIds
            AND h.subject.id IN :subjectIds
            """)
    Long countTodayHomeworkForTeacher(
            @Param("start") LocalDateTime start,
            @Param("classIds") List<Long> classIds,
            @Param("subjectIds") List<Long> subjectIds
    );

}
