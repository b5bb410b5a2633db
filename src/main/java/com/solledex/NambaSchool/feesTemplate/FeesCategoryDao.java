/*
 * Persistence operations the service needs for FeesCategory; createFeesTemplate also performs
 * updates by saving an entity that already exists.
 */
package com.solledex.NambaSchool.feesTemplate;

import java.util.List;
import java.util.Optional;

public interface FeesCategoryDao {

    FeesCategory createFeesTemplate(FeesCategory feesTemplate);

    List<FeesCategory> findAll();

    Optional<FeesCategory> findById(Long id);

    void deleteById(Long id);

}
