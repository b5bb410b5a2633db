/*
 * Spring Data repository for districts, with a derived query that lists the districts of one
 * state.
 */
package com.solledex.NambaSchool.MasterClass;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface DistrictRepository extends JpaRepository<District, Long> {

    List<District> findByStateId(Long stateId);
}
