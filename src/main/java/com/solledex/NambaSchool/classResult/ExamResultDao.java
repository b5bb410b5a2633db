/*
 * Thin data-access layer over ExamResultRepository; each method hands straight to the matching
 * repository call, so transactions and errors come from Spring Data.
 */
package com.solledex.NambaSchool.classResult;

import java.util.List;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Repository;

@Repository
@RequiredArgsConstructor
public class ExamResultDao {

    private final ExamResultRepository examResultRepository;

    /**
     * Used for both insert and update; a result with an id overwrites that row.
     */
    public ExamResult createExamResult(ExamResult examResult) {
        return examResultRepository.save(examResult);
    }

    public List<ExamResult> findAll() {
        return examResultRepository.findAll();
    }

    /**
     * Returns an empty Optional, not an exception, when no row has the id.
     */
    public Optional<ExamResult> findById(Long id) {
        return examResultRepository.findById(id);
    }

    public void deleteById(Long id) {
        examResultRepository.deleteById(id);
    }
}
