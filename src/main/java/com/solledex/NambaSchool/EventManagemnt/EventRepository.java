/*
 * Spring Data repository for Event entities with Long ids; the query for findByAcademicYearId is
 * derived from the method name.
 */
package com.solledex.NambaSchool.EventManagemnt;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface EventRepository extends JpaRepository<Event, Long> {
    List<Event> findByAcademicYearId(Long academicYearId);

}
