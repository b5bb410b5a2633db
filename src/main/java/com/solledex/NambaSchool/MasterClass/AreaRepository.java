/*
 * Spring Data repository for areas, with a derived query that lists the areas of one city.
 */
package com.solledex.NambaSchool.MasterClass;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface AreaRepository extends JpaRepository<Area,Long> {

    List<Area> findByCityId(Long CityId);
}
