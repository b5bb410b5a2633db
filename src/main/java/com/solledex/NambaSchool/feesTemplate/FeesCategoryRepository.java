/*
 * Spring Data JPA repository for FeesCategory with Long keys. The derived queries by
 * FeesInformationId work through the feesInformation association's id.
 */
package com.solledex.NambaSchool.feesTemplate;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface FeesCategoryRepository extends JpaRepository<FeesCategory, Long> {

    /**
     * Returns the rows whose id equals the argument, which is at most one because id is the
     * primary key.
     */
    List<FeesCategory> findAllById(Long id);

    List<FeesCategory> findByFeesInformationId(Long feesInformationId);

    void deleteByFeesInformationId(Long feesInformationId);
}
