/*
 * Spring Data repository for State, with a derived query listing states by country id.
 */
package com.solledex.NambaSchool.MasterClass;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface StateRepository extends JpaRepository<State, Long> {
  List<State> findByCountryId(Long countryId);
}
