/*
 * Spring Data JPA repository for Sports entities keyed by a Long id, with no custom queries.
 */
package com.solledex.NambaSchool.sports;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface SportsRepository extends JpaRepository<Sports, Long> {

}
