/*
 * Declares the event operations, each returning an ApplicationResponse wrapper; EventController
 * maps each endpoint onto one of these methods, and update receives the id separately from the
 * DTO.
 */
package com.solledex.NambaSchool.EventManagemnt;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.List;

public interface EventService {

    ApplicationResponse<EventDto> createEvent(EventDto dto);

    ApplicationResponse<List<EventDto>> getAllEvents();

    ApplicationResponse<EventDto> getEvent(Long id);

    ApplicationResponse<EventDto> updateEvent(Long id,EventDto dto);

    ApplicationResponse<String> deleteEvent(Long id);

    ApplicationResponse<List<EventDto>>  getEventsByAcademicYear(Long academicYearId);


}
