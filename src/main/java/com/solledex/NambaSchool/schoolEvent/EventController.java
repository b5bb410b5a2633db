/*
 * Exposes event create, update, list, lookup and delete over HTTP under /api/event, delegating
 * each request to EventService and wrapping the result in ApplicationResponse. Every handler
 * catches any exception and answers with an error response whose text ends with the exception's
 * message, so failures never propagate out of the controller. List, lookup and delete wrap a
 * response the service already built, which gives a nested ApplicationResponse.
 */
package com.solledex.NambaSchool.schoolEvent;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/event")
public class EventController {
	
	@Autowired
	private EventService eventService;
	
	@PostMapping("/save")
	public ApplicationResponse<Event> createEvent(@RequestBody EventDto dto) {
		try {
			Event response = eventService.createEvent(dto);
			return ApplicationResponse.success(null, response);
		} catch (Exception e) {
			return ApplicationResponse.error("An error occurred while create event" + e.getMessage());
		}
	}
	
	@PostMapping("/update")
	public ApplicationResponse<Event> updateByEventId(@RequestBody EventDto dto, @RequestParam Long id) {
		try {
			Event response = eventService.updateByEventId(dto, id);
			return ApplicationResponse.success(null, response);
		} catch (Exception e) {
			return ApplicationResponse.error("An error occurred while update by event id" + e.getMessage());
		}
	}
	
	@GetMapping("/findall")
	public ApplicationResponse<ApplicationResponse<Object>> fetchAll() {
		try {
			ApplicationResponse<Object> events = eventService.fetchAll();
			// When no events exist the service returns an error response, which still reaches the
			// client inside this outer success.
			return ApplicationResponse.success(null, events);
		} catch (Exception e) {
			return ApplicationResponse.error("An error occurred while find all event" + e.getMessage());
		}
	}
	
	@GetMapping("/findbyid")
	public ApplicationResponse<ApplicationResponse<Optional<Event>>> findByEventId(@RequestParam Long id) {
		try {
			ApplicationResponse<Optional<Event>> response = eventService.findByEventId(id);
			// A missing id likewise yields an inner error wrapped in an outer success, not the
			// catch branch below.
			return ApplicationResponse.success(null, response);
		} catch (Exception e) {
			return ApplicationResponse.error("An error occurred while find by event id" + e.getMessage());
		}
	}
	
	@DeleteMapping("/delete")
	public ApplicationResponse<ApplicationResponse<String>> deleteByEventId(@RequestParam Long id) {
		try {
			ApplicationResponse<String> response = eventService.deleteByEventId(id);
			return ApplicationResponse.success(null, response);
		} catch (Exception e) {
			return ApplicationResponse.error("An error occurred while delete by event id" + e.getMessage());
		}
	}	
}
