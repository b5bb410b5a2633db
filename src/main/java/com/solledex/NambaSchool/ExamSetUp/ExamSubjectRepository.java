/*
 * Spring Data repository for exam subjects; findByExamSetupId derives a lookup by parent setup id.
 */
package com.solledex.NambaSchool.ExamSetUp;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface ExamSubjectRepository extends JpaRepository<ExamSubject,Long> {
    List<ExamSubject> findByExamSetupId(Long examSetupId);
}
