package com.solledex.NambaSchool.RollNo;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

/**
 * The class lookup joins through classEntities; since it returns Optional, a class linked to two
 * templates in one year makes it throw.
 */
@Repository
public interface RollNumberTemplateRepository extends JpaRepository<RollNumberTemplate, Long> {
    // Find a template by its name
    Optional<RollNumberTemplate> findByTemplateName(String templateName);

    // Find all templates for a specific academic year
    List<RollNumberTemplate> findByAcademicYearId(Long academicYearId);

    // Check if a template name already exists
    boolean existsByTemplateName(String templateName);

    // Find a template by academic year and class
    Optional<RollNumberTemplate> findByAcademicYearIdAndClassEntities_Id(Long academicYearId, Long classId);
}
