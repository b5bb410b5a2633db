/*
 * Data-access contract for exam setups: create, list, fetch or delete by id, and fetch many by
 * ids.
 */
package com.solledex.NambaSchool.ExamSetUp;

import java.util.List;
import java.util.Optional;

public interface ExamTempDao {
	ExamSetup createExamSetup(ExamSetup examSetup);
    List<ExamSetup> findAll();
    Optional<ExamSetup> findById(Long id);
    void deleteById(Long id);
    List<ExamSetup> findAllById(List<Long> examids);
}
