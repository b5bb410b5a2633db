/*
 * Spring Data repository for homework status rows; each query is derived from its method name.
 */
package com.solledex.NambaSchool.HomeWork;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface HomeworkStudentStatusRepository extends JpaRepository<HomeworkStudentStatus, Long> {
    List<HomeworkStudentStatus> findByHomework_Id(Long homeworkId);
    /**
     * Counts rows for one class assignment whose status equals the given text, ignoring case.
     */
    Long countByStudentClassAssignmentIdAndStatusIgnoreCase(Long id, String status);
    List<HomeworkStudentStatus> findByStudentClassAssignment_Id(Long id);
}
