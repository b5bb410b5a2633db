/*
 * Contract EventController calls: create and update return the saved Event, while list, lookup and
 * delete return a prebuilt ApplicationResponse.
 */
package com.solledex.NambaSchool.schoolEvent;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.Optional;

public interface EventService {

	Event createEvent(EventDto dto);

	Event updateByEventId(EventDto dto, Long id);

	ApplicationResponse<Object> fetchAll();

	ApplicationResponse<Optional<Event>> findByEventId(Long id);

	ApplicationResponse<String> deleteByEventId(Long id);

}
