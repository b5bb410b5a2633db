/*
 * Declares the event registration operations: creating a registration of students for an event
 * activity, replacing or removing it, fetching one by id, and listing registrations by event,
 * activity, academic year or combinations of these, each result wrapped in ApplicationResponse.
 */
package com.solledex.NambaSchool.EventRegistration;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.List;

public interface EventRegistrationService {

    ApplicationResponse<EventRegistrationDto> register(EventRegistrationDto dto);

    ApplicationResponse<EventRegistrationDto> updateRegistration(Long id, EventRegistrationDto dto);

    ApplicationResponse<String> deleteRegistration(Long id);

    ApplicationResponse<EventRegistrationDto> getRegistration(Long id);

    ApplicationResponse<List<EventRegistrationDto>> getAllRegistrations();

    ApplicationResponse<List<EventRegistrationDto>> getRegistrationsByEvent(Long eventId);

    ApplicationResponse<List<EventRegistrationDto>> getRegistrationsByActivity(Long activityId);

    ApplicationResponse<List<EventRegistrationDto>> getRegistrationsByAcademicYear(Long academicYearId);

    /**
     * The two filters are combined, so a registration must match both the activity and the
     * academic year.
     */
    ApplicationResponse<List<EventRegistrationDto>> getByActivityAndAcademic(
            Long activityId, Long academicYearId);

    ApplicationResponse<List<EventRegistrationDto>> getByEventAndAcademic(
            Long eventId, Long academicYearId);

    /**
     * Arguments run event, activity, academic year; the implementation reorders them for its
     * repository call.
     */
    ApplicationResponse<List<EventRegistrationDto>> getByEventAndActivityAndAcademic(
            Long eventId, Long activityId, Long academicYearId);
}
