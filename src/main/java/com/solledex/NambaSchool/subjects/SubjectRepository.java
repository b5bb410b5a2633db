package com.solledex.NambaSchool.subjects;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

/**
 * JPA repository for managing {@link Subject} entities.
 * Provides CRUD operations and custom query methods.
 *
 * <p>This interface extends {@link JpaRepository}, which means it provides
 * default methods for basic operations like save, findById, findAll, etc.</p>
 */

@Repository
public interface SubjectRepository extends JpaRepository<Subject, Long> {
    /**
     * Retrieves a {@link Subject} entity that matches the provided subject name.
     * <p>
     * If no subject is found with the given name, the method returns {@link Optional#empty()}.
     * </p>
     *
     * <p><b>Usage Example:</b></p>
     * <pre>{@code
     * Optional<Subject> biology = subjectRepository.findBysubjectName("Biology");
     * }</pre>
     *
     * @param subjectName The name of the subject to look for.
     * @return An {@link Optional} containing the matched {@link Subject} if found, or empty otherwise.
     */
    Optional<Subject> findBysubjectName(String subjectName);

    /**
     * Retrieves a list of {@link Subject} entities whose names match any of the provided subject names.
     *
     * <p><b>Usage Example:</b></p>
     * <pre>{@code
     * List<String> names = Arrays.asList("Math", "Physics", "Biology");
     * List<Subject> subjects = subjectRepository.findBySubjectNameIn(names);
     * }</pre>
     *
     * @param subjectNames The list of subject names to search for.
     * @return A list of matching {@link Subject} entities. The list will be empty if none are found.
     */
    List<Subject> findBySubjectNameIn(List<String> subjectNames);

}
