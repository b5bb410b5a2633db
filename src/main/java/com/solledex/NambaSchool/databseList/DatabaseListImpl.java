/*
 * Implements DatabaseListDao by passing each call to DatabaseListRepository and adds no logic of
 * its own. Because createExamSetup is a plain save, it inserts a new row or updates an existing
 * one depending on the entity's id.
 */
package com.solledex.NambaSchool.databseList;

import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class DatabaseListImpl implements DatabaseListDao {

    @Autowired
    private DatabaseListRepository examsListRepository;

    @Override
    public DatabaseList createExamSetup(DatabaseList examSetup) {
        return examsListRepository.save(examSetup);
    }

    @Override
    public List<DatabaseList> findAll() {
        return examsListRepository.findAll();
    }

    @Override
    public Optional<DatabaseList> findById(Long id) {
        return examsListRepository.findById(id);
    }

    @Override
    public void deleteById(Long id) {
        examsListRepository.deleteById(id);
    }

    @Override
    public List<DatabaseList> findAllById(List<Long> examids) {
        // Ids with no matching row are skipped, so the result can be shorter than the list passed
        // in.
        return examsListRepository.findAllById(examids);
    }
}
