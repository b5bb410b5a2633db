/*
 * Spring Data repository for cities, with a derived query that lists a district's cities.
 */
package com.solledex.NambaSchool.MasterClass;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface CityRepository extends JpaRepository<City,Long> {

    List<City> findByDistrictId(Long districtId);
}
