package com.solledex.NambaSchool.subjects;

import java.util.List;
import java.util.Optional;

/**
 * Data access for subjects; createSubject stores the given entity (insert or update).
 */
public interface SubjectDao {
    Optional<Subject> findBysubjectName(String subjectName);

    Subject createSubject(Subject subject);

    List<Subject> findAll();

    Optional<Subject> findById(Long id);

    void deleteById(Long id);

    List<Subject> findAllById(List<Long> subjectIds);
}
