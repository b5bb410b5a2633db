/*
 * Persistence operations for ExamsList records: save, look up, list and delete by id.
 */
package com.solledex.NambaSchool.ExamList;

import java.util.List;
import java.util.Optional;

public interface ExamListDao {

    ExamsList createExamSetup(ExamsList examSetup);

    List<ExamsList> findAll();

    Optional<ExamsList> findById(Long id);

    void deleteById(Long id);
    /**
     * Loads every record whose id appears in the given list.
     */
    List<ExamsList> findAllById(List<Long> examids);

}
