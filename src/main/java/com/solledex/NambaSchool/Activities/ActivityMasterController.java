/*
 * REST endpoints under /api/activities that hand each request straight to ActivityMasterService.
 * They return the service's ApplicationResponse unchanged, with no mapping or checks in between.
 * Ids arrive as query parameters, and payloads arrive as JSON bodies bound to ActivityMasterDto.
 * Updates go through POST, not PUT.
 */
package com.solledex.NambaSchool.Activities;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.List;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/activities")
public class ActivityMasterController {

    /**
     * Injected through the constructor, so the controller cannot exist without a service.
     */
    private final ActivityMasterService service;

    public ActivityMasterController(ActivityMasterService service) {
        this.service = service;
    }

    @PostMapping("/save")
    public ApplicationResponse<ActivityMasterDto> createActivity(@RequestBody ActivityMasterDto dto) {
        return service.createActivity(dto);
    }

    @GetMapping("/findall")
    public ApplicationResponse<List<ActivityMasterDto>> getAllActivities() {
        return service.getAllActivities();
    }

    /**
     * The id comes from the query string, e.g. GET /api/activities/findbyid?id=5.
     */
    @GetMapping("/findbyid")
    public ApplicationResponse<ActivityMasterDto> getActivity(@RequestParam Long id) {
        return service.getActivity(id);
    }

    /**
     * Both parts are needed: POST /api/activities/update?id=5 with the new values as the JSON
     * body.
     */
    @PostMapping("/update")
    public ApplicationResponse<ActivityMasterDto> updateActivity(@RequestParam Long id,
            @RequestBody ActivityMasterDto dto) {
        return service.updateActivity(id, dto);
    }

    /**
     * Returns a String payload rather than the deleted activity.
     */
    @DeleteMapping("/delete")
    public ApplicationResponse<String> deleteActivity(@RequestParam Long id) {
        return service.deleteActivity(id);
    }

    /**
     * Filters by academic year, e.g. GET /api/activities/academic-year?academicYearId=3 returns
     * the list of matching activities.
     */
    @GetMapping("/academic-year")
    public ApplicationResponse<List<ActivityMasterDto>> getActivitiesByAcademicYear(@RequestParam Long academicYearId) {
        return service.getActivitiesByAcademicYear(academicYearId);
    }
}
