/*
 * Persistence contract for DatabaseList entities, implemented by DatabaseListImpl on top of the
 * Spring Data repository.
 */
package com.solledex.NambaSchool.databseList;

import java.util.List;
import java.util.Optional;

public interface DatabaseListDao {

    DatabaseList createExamSetup(DatabaseList ExamSetup);

    List<DatabaseList> findAll();

    Optional<DatabaseList> findById(Long id);

    void deleteById(Long id);
    List<DatabaseList> findAllById(List<Long> examids);
}
