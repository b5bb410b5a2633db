/*
 * Spring Data repository for Sport whose query methods are derived from their names.
 */
package com.solledex.NambaSchool.sports;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface SportRepository extends JpaRepository<Sport, Long> {

    Optional<Sport> findBySportNameIgnoreCase(String sportName);

    List<Sport> findByCountryId(Long countryId);

    /**
     * Returns the sports for the given country together with those that have no country.
     */
    List<Sport>findByCountryIdOrCountryIsNull(Long countryId);
}
