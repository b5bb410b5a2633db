/*
 * Lists event registrations filtered by event, activity and academic year ids, with Spring Data
 * deriving each query from the property names in the method name.
 */
package com.solledex.NambaSchool.EventRegistration;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface EventRegistrationRepository
        extends JpaRepository<EventRegistration, Long> {

    List<EventRegistration> findByEventId(Long eventId);

    List<EventRegistration> findByActivityId(Long activityId);

    List<EventRegistration> findByAcademicYearId(Long academicYearId);

    List<EventRegistration> findByActivityIdAndAcademicYearId(
            Long activityId,
            Long academicYearId
    );

    List<EventRegistration> findByEventIdAndAcademicYearId(
            Long eventId,
            Long academicYearId
    );

    /**
     * Arguments follow the order in the name: event, then academic year, then activity. This
     * differs from the order used by the matching controller endpoint.
     */
    List<EventRegistration> findByEventIdAndAcademicYearIdAndActivityId(Long eventId, Long academicYearId, Long activityId);
}
