/*
 * Exposes homework operations under /api/homework, each endpoint passing its request parameters or
 * JSON body straight to HomeworkService and returning the service's ApplicationResponse unchanged.
 * Only the class lookup does work of its own, merging two spellings of its list parameters before
 * the call. The service comes in through the constructor Lombok generates for the final field.
 */
package com.solledex.NambaSchool.HomeWork;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.ArrayList;
import java.util.List;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/homework")
@RequiredArgsConstructor
@FieldDefaults(level = AccessLevel.PRIVATE)
public class HomeworkController {

    final HomeworkService service;

    @PostMapping("/save")
    public ApplicationResponse<?> create(@RequestBody HomeworkDto dto) {
        return service.create(dto);
    }

    /**
     * Update is a POST, with the target id in the query string and the new values in the body.
     */
    @PostMapping("/update")
    public ApplicationResponse<?> update(@RequestParam Long id, @RequestBody HomeworkDto dto) {
        return service.update(id, dto);
    }

    @GetMapping("/findbyid")
    public ApplicationResponse<?> getById(@RequestParam Long id) {
        return service.findById(id);
    }

    /**
     * acaId is required, so Spring rejects a request without it before the service is called.
     */
    @GetMapping("/findall")
    public ApplicationResponse<?> getAll(@RequestParam Long acaId) {
        return service.findAll(acaId);
    }

    @DeleteMapping("/delete")
    public ApplicationResponse<?> delete(@RequestParam Long id) {
        return service.delete(id);
    }

    /**
     * Each list is accepted both as repeated plain parameters and with a trailing [] in the name,
     * and all four parameters are optional.
     */
    @GetMapping("/class")
    public ApplicationResponse<?> getByClass(@RequestParam(value = "classId", required = false) List<Long> classId,
                                            @RequestParam(value = "classId[]", required = false) List<Long> classIdBrackets,
                                            @RequestParam(value = "subjectId", required = false) List<Long> subjectId,
                                            @RequestParam(value = "subjectId[]", required = false) List<Long> subjectIdBrackets) {
        // Merge both parameter styles
        List<Long> finalClassIds = new ArrayList<>();
        // Plain values go first and bracketed ones after, with duplicates kept. For example,
        // ?classId=3&classId[]=5&classId[]=3 gives [3, 5, 3], and with neither form sent the
        // service gets an empty list, not null.
        if (classId != null) finalClassIds.addAll(classId);
        if (classIdBrackets != null) finalClassIds.addAll(classIdBrackets);

        List<Long> finalSubjectIds = new ArrayList<>();
        if (subjectId != null) finalSubjectIds.addAll(subjectId);
        if (subjectIdBrackets != null) finalSubjectIds.addAll(subjectIdBrackets);


        return service.findByClass(finalClassIds, finalSubjectIds);
    }

    @GetMapping("/subject")
    public ApplicationResponse<?> getBySubject(@RequestParam Long subjectId) {
        return service.findBySubject(subjectId);
    }

    @GetMapping("/progress")
    public ApplicationResponse<?> progress(@RequestParam Long id) {
        return service.getProgress(id);
    }

    /**
     * The status arrives as a plain string and is passed on unconverted.
     */
    @PostMapping("/status")
    public ApplicationResponse<?> updateStatus(@RequestParam Long id,
                                                  @RequestParam String status) {
        return service.updateStatus(id, status);
    }

    /**
     * The ids come from a JSON array body such as [4, 7, 9], while one status query parameter is
     * sent alongside the whole list.
     */
    @PostMapping("/bulk")
    public ApplicationResponse<?> bulk(@RequestBody List<Long> ids,
                                        @RequestParam String status) {
        return service.bulkUpdate(ids, status);
    }

    /**
     * This lookup takes its id from the path, unlike the others, which read it from the query
     * string.
     */
    @GetMapping("/student/{studentClassAssignmentId}")
    public ApplicationResponse<?> findByStudent(@PathVariable Long studentClassAssignmentId) {
        return service.findByStudent(studentClassAssignmentId);
    }
}
