/*
 * Implements FeesCategoryDao by passing each call unchanged to the Spring Data
 * FeesCategoryRepository.
 */
package com.solledex.NambaSchool.feesTemplate;

import java.util.List;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Repository;

@Repository
@RequiredArgsConstructor
public class FeesCategoryDaoImpl implements FeesCategoryDao{

    private final FeesCategoryRepository feesTemplateRepository;

    /**
     * save inserts a new row when the id is null and updates the matching row otherwise, so
     * updateById reuses this method.
     */
    @Override
    public FeesCategory createFeesTemplate(FeesCategory feesTemplate) {
        return feesTemplateRepository.save(feesTemplate);
    }



    @Override
    public List<FeesCategory> findAll() {
        return feesTemplateRepository.findAll();
    }

    @Override
    public Optional<FeesCategory> findById(Long id) {
        return feesTemplateRepository.findById(id);
    }

    /**
     * The service checks that the row exists before calling this, so callers see a not-found error
     * instead of depending on repository behaviour.
     */
    @Override
    public void deleteById(Long id) {
        feesTemplateRepository.deleteById(id);
    }
}
