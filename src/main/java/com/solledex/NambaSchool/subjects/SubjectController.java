/*
 * Exposes subject create, read, update and delete over HTTP under /api/subject, passing each
 * request straight to SubjectService and returning its ApplicationResponse. Every handler wraps
 * the call in a try/catch, so any exception becomes an error response built from a fixed prefix
 * followed by the exception message, instead of propagating out of the controller. Each handler
 * accepts an optional Authorization header, which arrives as null when the header is absent.
 */
package com.solledex.NambaSchool.subjects;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.List;

import lombok.AllArgsConstructor;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/subject")
@AllArgsConstructor
public class SubjectController {

    private final SubjectService subjectService;

    /**
     * Accepts a batch: the body carries a list of SubjectDto entries, and the service answers with
     * a list of Subject entities.
     */
    @PostMapping("/save")
    public ApplicationResponse<List<Subject>> createSubject(@RequestBody SubjectRequest subjectDto,
                                                            @RequestHeader(value = "Authorization", required = false) String token) {
        try {
            return subjectService.createSubject(subjectDto);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while createSubject" + e.getMessage());
        }
    }

    @GetMapping("findall")
    public ApplicationResponse<List<SubjectDto>> findAll(@RequestHeader(value = "Authorization", required = false) String token) {
        try {
            return subjectService.findAll();
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while findAll" + e.getMessage());
        }
    }

    /**
     * The response is wildcard-typed, so the payload type is whatever the service chooses. The id
     * is a required query parameter, e.g. /api/subject/findbyid?id=5.
     */
    @GetMapping("/findbyid")
    public ApplicationResponse<?> findById(@RequestParam Long id, @RequestHeader(value = "Authorization",
            required = false) String token) {
        try {
            return subjectService.findById(id);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while find By Subject id" + e.getMessage());
        }
    }

    /**
     * The id comes from the query string and the new values from the body. The DTO's own id field
     * is passed along too, but this method does not compare it with the query id.
     */
    @PostMapping("/updatebyid")
    public ApplicationResponse<Subject> updateById(@RequestBody SubjectDto subjectDto,
                                                   @RequestParam Long id, @RequestHeader(value = "Authorization",
            required = false) String token) {
        try {
            return subjectService.updateById(subjectDto, id);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while update By Subject id" + e.getMessage());
        }
    }

    @DeleteMapping("/deletebyid")
    public ApplicationResponse<Subject> deleteById(@RequestParam Long id, @RequestHeader(value = "Authorization",
            required = false) String token) {
        try {
            return subjectService.deleteById(id);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while delete By Subject id" + e.getMessage());
        }
    }
}
