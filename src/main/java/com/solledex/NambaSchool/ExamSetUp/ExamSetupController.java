/*
 * Exposes exam-setup create, update, delete and lookups under /api/exam-setup. Each handler passes
 * its id, DTO or filter straight to ExamSetupService and returns that ApplicationResponse
 * unchanged. Every handler accepts an optional Authorization header but never reads it. Reads
 * return ExamSetupRequestDTO, while update returns the entity itself, whose relations are hidden
 * from JSON.
 */
package com.solledex.NambaSchool.ExamSetUp;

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
@RequestMapping("/api/exam-setup")
@AllArgsConstructor
public class ExamSetupController {

    private final ExamSetupService examSetupService;

    /**
     * Responds with the new setup's id, as produced by the service.
     */
    @PostMapping("/create")
    public ApplicationResponse<Long> create(@RequestBody ExamSetupRequestDTO dto,
                                            @RequestHeader(value = "Authorization", required = false) String token) {
        return examSetupService.createExamSetup(dto);
    }

    /**
     * Update is a POST that takes the target id as a query parameter and the new values in the
     * body.
     */
    @PostMapping("/update")
    public ApplicationResponse<ExamSetup> updateExamSetup(@RequestParam Long id,
                                                          @RequestBody ExamSetupRequestDTO dto,
                                                          @RequestHeader(value = "Authorization", required = false) String token) {
        return examSetupService.updateExamSetup(id, dto);
    }

    /**
     * Requires id as a query parameter, and the payload is the service's string.
     */
    @DeleteMapping("/delete")
    public ApplicationResponse<String> delete(@RequestParam Long id,
                                              @RequestHeader(value = "Authorization", required = false) String token) {
        return examSetupService.deleteExamSetup(id);
    }

    @GetMapping("/findbyid")
    public ApplicationResponse<ExamSetupRequestDTO> getById(@RequestParam Long id,
                                                            @RequestHeader(value = "Authorization", required = false) String token) {
        return examSetupService.getExamSetup(id);
    }

    /**
     * acaId is optional, so the service receives null when the parameter is absent.
     */
    @GetMapping("/findall")
    public ApplicationResponse<List<ExamSetupRequestDTO>> getAll(@RequestHeader(value = "Authorization", required = false) String token,
                                                                 @RequestParam(required = false) Long acaId) {
        return examSetupService.getAllExamSetups(acaId);
    }
}
