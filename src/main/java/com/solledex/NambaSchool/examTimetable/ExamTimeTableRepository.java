package com.solledex.NambaSchool.examTimetable;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

/**
 * existsByExamsList_Id also counts inactive rows. The find method returns only rows whose isActive
 * is true.
 */
@Repository
public interface ExamTimeTableRepository extends JpaRepository<ExamTimeTable, Long> {

    // Check if an ExamTimeTable exists for an ExamsList
    boolean existsByExamsList_Id(Long examId);

    // Find all active ExamTimeTables for an ExamsList
    List<ExamTimeTable> findByExamsList_IdAndIsActiveTrue(Long examId);
}
