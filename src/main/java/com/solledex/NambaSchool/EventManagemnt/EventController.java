/*
 * Exposes event create, read, update and delete over HTTP under /api/events. Each handler passes
 * its request straight to EventService and returns that service's ApplicationResponse unchanged,
 * so any validation or error handling happens in the service.
 */
package com.solledex.NambaSchool.EventManagemnt;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/events")
@RequiredArgsConstructor
public class EventController {

    /**
     * Set through the Lombok-generated constructor because the field is final.
     */
    private final EventService service;

    @PostMapping("/save")
    public ApplicationResponse<EventDto> createEvent(@RequestBody EventDto dto) {
        return service.createEvent(dto);
    }

    @GetMapping("/findall")
    public ApplicationResponse<List<EventDto>> getAllEvents() {
        return service.getAllEvents();
    }

    @GetMapping("/findbyid")
    public ApplicationResponse<EventDto> getEvent(@RequestParam Long id) {
        return service.getEvent(id);
    }
    /**
     * The query parameter is named id but holds an academic year id, which is passed to
     * getEventsByAcademicYear.
     */
    @GetMapping("/findby-academic-id")
    public ApplicationResponse<List<EventDto>> getacademicid(@RequestParam Long id) {
        return service.getEventsByAcademicYear(id);
    }

    /**
     * Update uses POST, with the event id in the query string and the new values in the JSON body.
     */
    @PostMapping("/update")
    public ApplicationResponse<EventDto> updateEvent(@RequestParam  Long id ,@RequestBody EventDto dto) {
        return service.updateEvent(id,dto);
    }

    /**
     * Delete takes the id as a query parameter, not a path variable.
     */
    @DeleteMapping("/delete")
    public ApplicationResponse<String> deleteEvent(@RequestParam Long id) {
        return service.deleteEvent(id);
    }
}
