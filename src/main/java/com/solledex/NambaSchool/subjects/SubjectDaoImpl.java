/*
 * Implements SubjectDao by passing each call straight to the injected SubjectRepository and
 * returning its result unchanged, so empty Optionals, missing ids and thrown exceptions reach
 * callers exactly as Spring Data produces them.
 */
package com.solledex.NambaSchool.subjects;

import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Thin layer that hands every call to the Spring Data repository.
 */
@Repository
public class SubjectDaoImpl implements SubjectDao {

    @Autowired
    private SubjectRepository subjectRepository;

    @Override
    public Optional<Subject> findBysubjectName(String subjectName) {
        return subjectRepository.findBysubjectName(subjectName);
    }

    @Override
    public Subject createSubject(Subject subject) {
        // save persists a subject whose id is null and otherwise merges it onto the row with that
        // id; callers should keep the returned instance rather than the argument.
        return subjectRepository.save(subject);
    }

    @Override
    public List<Subject> findAll() {
        return subjectRepository.findAll();
    }

    @Override
    public Optional<Subject> findById(Long id) {
        return subjectRepository.findById(id);
    }

    @Override
    public void deleteById(Long id) {
        subjectRepository.deleteById(id);
    }

    /**
     * Ids with no matching row are skipped without error, so the list can be shorter than
     * subjectIds.
     */
    @Override
    public List<Subject> findAllById(List<Long> subjectIds) {
        return subjectRepository.findAllById(subjectIds);
    }
}
