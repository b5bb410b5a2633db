/*
 * Data-access contract used by the section service; createSections also serves as the save for
 * updates.
 */
package com.solledex.NambaSchool.sections;

import java.util.List;
import java.util.Optional;

public interface SectionsDao {
    List<Sections> findAll();

    Optional<Sections> findById(Long id);

    void deleteById(Long id);

    List<Sections> findAllById(List<Long> sectionIds);

    Optional<Sections> findBySectionName(String sectionName);

    Sections createSections(Sections newSection);
}
