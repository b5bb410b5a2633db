/*
 * Spring Data JPA repository for EventResult whose derived queries reach through each result's
 * registration, so the event, activity and academic-year filters use the registration's fields.
 */
package com.solledex.NambaSchool.EventResults;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface EventResultRepository extends JpaRepository<EventResult, Long> {

    List<EventResult> findByRegistrationAcademicYearId(Long academicYearId);

    List<EventResult> findByRegistrationEventId(Long eventId);

    List<EventResult> findByRegistrationActivityId(Long activityId);

    List<EventResult> findByRegistrationId(Long registrationId);

    /**
     * Returns at most one result even when several share the registration.
     */
    Optional<EventResult> findFirstByRegistrationId(Long registrationId);
}
