/*
 * Exposes event registration operations as REST endpoints under /api/event-registrations. Each
 * handler passes its request body or query parameters straight to EventRegistrationService and
 * returns that service's ApplicationResponse unchanged. Identifiers travel as required query
 * parameters rather than path segments. Writes use POST, including updates, and DELETE. The list
 * endpoints differ only in which combination of event, activity and academic year ids they filter
 * by.
 */
package com.solledex.NambaSchool.EventRegistration;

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
@RequestMapping("/api/event-registrations")
@RequiredArgsConstructor
public class EventRegistrationController {

    private final EventRegistrationService service;

    /**
     * Binds the JSON body to the dto and hands it to register, with no validation in the
     * controller itself.
     */
    @PostMapping("/save")
    public ApplicationResponse<EventRegistrationDto> create(
            @RequestBody EventRegistrationDto dto
    ) {
        return service.register(dto);
    }

    /**
     * Updates are POST requests with the target id in the query string. For example, POST
     * /api/event-registrations/update?id=5 carries the new values in the body.
     */
    @PostMapping("/update")
    public ApplicationResponse<EventRegistrationDto> update(
            @RequestParam Long id,
            @RequestBody EventRegistrationDto dto
    ) {
        return service.updateRegistration(id, dto);
    }

    @DeleteMapping("/delete")
    public ApplicationResponse<String> delete(
            @RequestParam Long id
    ) {
        return service.deleteRegistration(id);
    }

    @GetMapping("/findbyid")
    public ApplicationResponse<EventRegistrationDto> get(
            @RequestParam Long id
    ) {
        return service.getRegistration(id);
    }

    @GetMapping("/findall")
    public ApplicationResponse<List<EventRegistrationDto>> getAll() {
        return service.getAllRegistrations();
    }

    @GetMapping("/event")
    public ApplicationResponse<List<EventRegistrationDto>> getByEvent(
            @RequestParam Long eventId
    ) {
        return service.getRegistrationsByEvent(eventId);
    }

    @GetMapping("/activity/academic-year")
    public ApplicationResponse<List<EventRegistrationDto>> getByActivityAndAcademic(
            @RequestParam Long activityId,
            @RequestParam Long academicYearId){
        return service.getByActivityAndAcademic(activityId, academicYearId);
    }

    /**
     * Arguments reach the service in event, activity, academic-year order. The service decides how
     * they map onto the repository query, whose parameters come in a different order.
     */
    @GetMapping("/event/activity/academic-year")
    public ApplicationResponse<List<EventRegistrationDto>> getByEventAndActivityAndAcademic(
            @RequestParam Long eventId,
            @RequestParam Long activityId,
            @RequestParam Long academicYearId){
        return service.getByEventAndActivityAndAcademic(eventId, activityId, academicYearId);
    }

    @GetMapping("/event/academic-year")
    public ApplicationResponse<List<EventRegistrationDto>> getByEventAndAcademic(
            @RequestParam Long eventId,
            @RequestParam Long academicYearId){
        return service.getByEventAndAcademic(eventId, academicYearId);
    }

    @GetMapping("/activity")
    public ApplicationResponse<List<EventRegistrationDto>> getByActivity(
            @RequestParam Long activityId
    ) {
        return service.getRegistrationsByActivity(activityId);
    }

    @GetMapping("/academic-year")
    public ApplicationResponse<List<EventRegistrationDto>> getByAcademicYear(
            @RequestParam Long academicYearId
    ) {
        return service.getRegistrationsByAcademicYear(academicYearId);
    }
}
