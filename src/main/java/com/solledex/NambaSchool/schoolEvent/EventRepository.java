/*
 * Spring Data JPA implements CRUD for Event entities keyed by Long ids.
 */
package com.solledex.NambaSchool.schoolEvent;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface EventRepository extends JpaRepository<Event, Long> {

}
