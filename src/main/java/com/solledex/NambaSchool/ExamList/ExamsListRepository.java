/*
 * Spring Data JPA repository for ExamsList, with lookups derived from the method names.
 */
package com.solledex.NambaSchool.ExamList;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface ExamsListRepository extends JpaRepository<ExamsList, Long> {
    /**
     * Matches the name without regard to letter case, and is used to reject duplicate names on
     * create.
     */
    Optional<ExamsList> findByExamNameIgnoreCase(String examName);

    /**
     * Finds a case-insensitive name match on any record except the one with the given id, which
     * lets an update keep its own name.
     */
    Optional<ExamsList> findByExamNameIgnoreCaseAndIdNot(String examName,Long id);

}
