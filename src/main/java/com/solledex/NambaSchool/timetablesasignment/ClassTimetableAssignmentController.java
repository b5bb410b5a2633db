/*
 * Exposes create, update, delete and lookup operations for timetable assignments over HTTP under
 * one base path. Each handler passes its bound body, query or path values straight to the injected
 * service and returns that service's ApplicationResponse unchanged. Spring rejects a request that
 * lacks a required query parameter before the handler runs.
 */
package com.solledex.NambaSchool.timetablesasignment;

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
@RequestMapping("/api/timetable-assignments")
@AllArgsConstructor
public class ClassTimetableAssignmentController {

    /**
     * Supplied through the Lombok-generated constructor, which is the only constructor, so Spring
     * injects the service there.
     */
    private final ClassTimetableAssignmentService service;

    @PostMapping("/save")
    public ApplicationResponse<ClassTimetableAssignmentDTO> create(@RequestBody ClassTimetableAssignmentDTO dto) {
        return service.create(dto);
    }

    /**
     * Takes a JSON array and hands the whole list to the service's list overload of create.
     */
    @PostMapping("/bulk")
    public ApplicationResponse<List<ClassTimetableAssignmentDTO>> createBulk(@RequestBody List<ClassTimetableAssignmentDTO> dtos) {
        return service.create(dtos);
    }

    /**
     * Update is a POST. The target id comes from the query string and the new values come from the
     * body.
     */
    @PostMapping("/update")
    public ApplicationResponse<ClassTimetableAssignmentDTO> update(@RequestParam Long id,
                                               @RequestBody ClassTimetableAssignmentDTO dto) {
        return service.update(id, dto);
    }



    /**
     * This DELETE carries a JSON body that holds the ids to remove.
     */
    @DeleteMapping("/bulk-delete")
    public ApplicationResponse<Void> bulkDelete(@RequestBody BulkDeleteRequest request) {
        return service.bulkDelete(request);
    }

    @DeleteMapping("/delete")
    public ApplicationResponse<Void> delete(@RequestParam Long id) {
        return service.delete(id);
    }
    @GetMapping("/findbyid")
    public ApplicationResponse<ClassTimetableAssignmentDTO> getById(@RequestParam Long id) {
        return service.findById(id);
    }

    @GetMapping("/findall")
    public ApplicationResponse<List<ClassTimetableAssignmentDTO>> getAll() {
        return service.findAll();
    }
    /**
     * The query parameter is named section but is passed on as the section id, so
     * classId=3&section=2 reaches the service as class 3, section 2.
     */
    @GetMapping("/class-section")
    public ApplicationResponse<List<ClassTimetableAssignmentDTO>> getByClassId(@RequestParam Long classId, @RequestParam Long section) {
        return service.findByClassIdAndSectionId(classId,section);
    }

    @GetMapping("/findbytemplateidandacademicclassassignmentid")
    public ApplicationResponse<List<ClassTimetableAssignmentDTO>> findBytemplateIdAndacademicClassAssignmentId(@RequestParam Long templateId, @RequestParam Long academicClassAssignmentId) {
        return service.findBytemplateIdAndacademicClassAssignmentId(templateId,academicClassAssignmentId);
    }
    /**
     * The teacher id is a path segment, as in /teacher/7, not a query parameter.
     */
    @GetMapping("/teacher/{teacherId}")
    public ApplicationResponse<List<ClassTimetableAssignmentDTO>> getTeacherTimetable(@PathVariable Long teacherId) {
        return service.getTimetableByTeacherId(teacherId);
    }
    /**
     * Returns status entries for the one academic year named by the required academicYearId
     * parameter.
     */
    @GetMapping("/status")
    public ApplicationResponse<List<TimetableStatusDto>> getTimetableStatus(@RequestParam Long academicYearId) {
        return service.getTimetableStatus(academicYearId);
    }

}
