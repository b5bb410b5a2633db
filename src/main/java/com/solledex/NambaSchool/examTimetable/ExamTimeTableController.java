/*
 * REST endpoints under /api/exam-timetable. Each one passes its path, query or body values
 * straight to the service and returns the service's ApplicationResponse unchanged, so all
 * validation and lookups happen in the service.
 */
package com.solledex.NambaSchool.examTimetable;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.List;

import lombok.AllArgsConstructor;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@AllArgsConstructor
@RequestMapping("/api/exam-timetable")
public class ExamTimeTableController {

    /**
     * Injected through the constructor that Lombok generates for this final field.
     */
    private final ExamTimeTableService service;

    @PostMapping("/save")
    public ApplicationResponse<ExamTimeTableResponse> save(@RequestBody CreateExamTimeTableRequest request) {
        return service.save(request);
    }

    /**
     * Uses POST rather than PUT. The id in the path chooses the timetable, and the body has the
     * same shape as a create request.
     */
    @PostMapping("/update/{id}")
    public ApplicationResponse<ExamTimeTableResponse> update(@PathVariable Long id, @RequestBody CreateExamTimeTableRequest request) {
        return service.update(id, request);
    }

    @DeleteMapping("/delete/{id}")
    public ApplicationResponse<String> delete(@PathVariable Long id) {
        return service.delete(id);
    }

    @GetMapping("/findbyid/{id}")
    public ApplicationResponse<ExamTimeTableResponse> findById(@PathVariable Long id) {
        return service.findById(id);
    }

    @GetMapping("/findall")
    public ApplicationResponse<List<ExamTimeTableResponse>> findAll() {
        return service.findAll();
    }

    /**
     * Spring rejects a non-numeric id in the path with a 400 before the service is called.
     */
    @GetMapping("/academic-year/{academicYearId}")
    public ApplicationResponse<List<ExamTimeTableResponse>> findByAcademicYear(@PathVariable Long academicYearId) {
        return service.findByAcademicYear( academicYearId);
    }
    @GetMapping("/class-assignment/{acaId}")
    public ApplicationResponse<List<ExamTimeTableResponse>> findByClassAssignment(@PathVariable Long acaId) {
        return service.findByClassAssignment( acaId);
    }

    /**
     * examSetupId is a required query parameter, so a request without it gets a 400, and it is
     * passed to the service unchanged.
     */
    @GetMapping("/applicable-filters")
    public ApplicationResponse<ExamTimetableFilterResponse> getFilterDataForExamSetup(@RequestParam Long examSetupId) {
        return service.getFilterDataForExamSetup(examSetupId);
    }
}
