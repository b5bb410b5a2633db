/*
 * Spring Data JPA repository that gives standard CRUD queries for ExamResult, keyed by a Long id.
 */
package com.solledex.NambaSchool.classResult;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface ExamResultRepository extends JpaRepository<ExamResult, Long> {
}
