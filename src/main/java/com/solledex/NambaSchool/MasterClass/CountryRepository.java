/*
 * Spring Data repository for countries, with a name lookup that ignores letter case and returns
 * empty when nothing matches.
 */
package com.solledex.NambaSchool.MasterClass;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface CountryRepository extends JpaRepository<Country, Long> {

   Optional<Country> findByCountryNameIgnoreCase(String countryName);
}
