/*
 * Exposes exam-result operations over HTTP under /api/examresult, passing each request straight to
 * ExamResultService and returning its ApplicationResponse as the response body. Every handler
 * repeats a try/catch, so an exception that escapes the service still comes back as an error
 * response instead of propagating out of the controller.
 */
package com.solledex.NambaSchool.classResult;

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
@RequestMapping("/api/examresult")
@RequiredArgsConstructor
public class ExamResultController {
    private final ExamResultService examResultService;

    /**
     * The JSON body is bound to ExamResultDto; any id it carries is not used when creating.
     */
    @PostMapping("/save")
    public ApplicationResponse<ExamResult> createExamResult(@RequestBody ExamResultDto examResultDto) {
        try {
            return examResultService.createExamResult(examResultDto);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while create ExamResult" + e.getMessage());
        }
    }

    @GetMapping("/findall")
    public ApplicationResponse<List<ExamResult>> findAll() {
        try {
            return examResultService.findAll();
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while find all exam  result" + e.getMessage());
        }
    }

    /**
     * Takes the id as a query parameter, as in /api/examresult/findbyid?id=5; Spring rejects a
     * missing or non-numeric id before this method runs.
     */
    @GetMapping("/findbyid")
    public ApplicationResponse<?> findById(@RequestParam Long id) {
        try {
            return examResultService.findById(id);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while find by ExamResult id" + e.getMessage());
        }
    }

    /**
     * Uses POST, with the changed fields in the body and the target id in the query string; null
     * body fields leave the stored values as they are.
     */
    @PostMapping("/updatebyid")
    public ApplicationResponse<ExamResult> updateById(@RequestBody ExamResultDto examResultDto, @RequestParam Long id) {
        try {
            return examResultService.updateById(examResultDto, id);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while update by ExamResult id" + e.getMessage());
        }
    }

    @DeleteMapping("/deletebyid")
    public ApplicationResponse<ExamResult> deleteById(@RequestParam Long id) {
        try {
            return examResultService.deleteById(id);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while delete by ExamResult id" + e.getMessage());
        }
    }
}
