/*
 * Spring Data JPA repository for sections keyed by Long; findBySectionName is derived from its
 * method name.
 */
package com.solledex.NambaSchool.sections;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface SectionsRepository extends JpaRepository<Sections,Long> {
    Optional<Sections> findBySectionName(String sectionName);
}
