/*
 * Implements SectionsDao by passing each call unchanged to the Spring Data SectionsRepository
 * injected into the field.
 */
package com.solledex.NambaSchool.sections;

import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class SectionsDaoImpl implements SectionsDao{
    @Autowired
    private SectionsRepository sectionsRepository;

    @Override
    public List<Sections> findAll() {
        return sectionsRepository.findAll();
    }

    @Override
    public Optional<Sections> findById(Long id) {
        return sectionsRepository.findById(id);
    }

    @Override
    public void deleteById(Long id) {
        sectionsRepository.deleteById(id);
    }

    @Override
    public List<Sections> findAllById(List<Long> sectionIds) {
        return sectionsRepository.findAllById(sectionIds);
    }

    @Override
    public Optional<Sections> findBySectionName(String sectionName) {
        return sectionsRepository.findBySectionName(sectionName);
    }

    @Override
    public Sections createSections(Sections newSection) {
        return sectionsRepository.save(newSection);
    }
}
