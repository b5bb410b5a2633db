/*
 * Spring Data repository for exams, with queries for rows whose status is true and for checking
 * whether an exam code already exists.
 */
package com.solledex.NambaSchool.MasterClass;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface ExamMasterRepository extends JpaRepository<ExamMaster,Long> {

    List<ExamMaster> findByStatusTrue();
    boolean existsByExamCode(String examCode);
}
