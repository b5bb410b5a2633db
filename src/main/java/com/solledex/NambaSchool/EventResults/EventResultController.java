/*
 * Exposes event result operations over HTTP under /api/event-results, each endpoint passing its
 * input straight to EventResultService and returning the service's ApplicationResponse as is. Ids
 * and filters arrive as query parameters and result data as a JSON body; both create and update
 * use POST.
 */
package com.solledex.NambaSchool.EventResults;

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
@RequestMapping("/api/event-results")
@RequiredArgsConstructor
public class EventResultController {

    /**
     * Injected through the constructor Lombok generates for final fields.
     */
    private final EventResultService service;

    @PostMapping("/save")
    public ApplicationResponse<EventResultDto> create(@RequestBody EventResultDto dto) {
        return service.create(dto);
    }

    /**
     * The id to change is a query parameter, separate from any id inside the body.
     */
    @PostMapping("/update")
    public ApplicationResponse<EventResultDto> update(
            @RequestParam Long id,
            @RequestBody EventResultDto dto) {
        return service.update(id, dto);
    }

    @DeleteMapping("/delete")
    public ApplicationResponse<String> delete(@RequestParam Long id) {
        return service.delete(id);
    }

    @GetMapping("/findbyid")
    public ApplicationResponse<EventResultDto> getById(@RequestParam Long id) {
        return service.getById(id);
    }

    @GetMapping("/findall")
    public ApplicationResponse<List<EventResultDto>> getAll() {
        return service.getAll();
    }

    @GetMapping("/academic-year")
    public ApplicationResponse<List<EventResultDto>> getByAcademicYear(
            @RequestParam Long academicYearId) {
        return service.getByAcademicYear(academicYearId);
    }

    @GetMapping("/event")
    public ApplicationResponse<List<EventResultDto>> getByEvent(
            @RequestParam Long eventId) {
        return service.getByEvent(eventId);
    }

    @GetMapping("/activity")
    public ApplicationResponse<List<EventResultDto>> getByActivity(
            @RequestParam Long activityId) {
        return service.getByActivity(activityId);
    }

    /**
     * Unlike the other listings, this returns per-student performance entries rather than result
     * DTOs.
     */
    @GetMapping("/student")
    public ApplicationResponse<List<StudentEventPerformanceDto>> getStudentPerformances(
            @RequestParam Long studentId) {
        return service.getStudentPerformances(studentId);
    }
}
