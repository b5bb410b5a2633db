/*
 * HTTP endpoints for roll-number templates and roll-number generation, all under
 * /api/roll-template. Each handler passes its query parameters or JSON body straight to
 * RollNumberTemplateService and returns that service's ApplicationResponse unchanged, so
 * validation, lookups and messages all happen in the service. Template endpoints cover create,
 * update, lookup by id, year or name, list and delete. The remaining ones pass year, class or
 * assignment ids to the service's generation, single-roll update and preview methods.
 */
package com.solledex.NambaSchool.RollNo;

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
@RequestMapping("/api/roll-template")
@RequiredArgsConstructor
public class RollNumberController {

    private final RollNumberTemplateService templateService;

    private final RollNumberTemplateRepository templateRepo;

    // CREATE
    @PostMapping("/save")
    public ApplicationResponse<RollNumberTemplateResponseDTO> create(
            @RequestBody RollNumberTemplateRequestDTO request) {

        return templateService.createTemplate(request);
    }

    // UPDATE
    @PostMapping("/update")
    public ApplicationResponse<RollNumberTemplateResponseDTO> update(
            @RequestBody RollNumberTemplateRequestDTO request) {

        // The template id comes from the request body rather than the URL, so a body without an id
        // reaches the service as null.
        return templateService.updateTemplate(request.getId(), request);
    }

    // GET BY ID
    @GetMapping("/findbyid")
    public ApplicationResponse<RollNumberTemplateResponseDTO> getByTemplateIds(@RequestParam Long templateId) {
        // The query parameter is named templateId, not id as in delete.
        return templateService.getTemplateById(templateId);
    }

    // GET BY ACADEMIC YEAR
    @GetMapping("/academic-year")
    public ApplicationResponse<List<RollNumberTemplateResponseDTO>> getByAcademicYear(
            @RequestParam Long academicYearId) {

        return templateService.getByAcademicYear(academicYearId);
    }

    @GetMapping("/findall")
    public ApplicationResponse<List<RollNumberTemplateResponseDTO>> getAll() {

        return templateService.getAllTemplates();
    }

    @GetMapping("/name")
    public ApplicationResponse<RollNumberTemplateResponseDTO> getByName(
            @RequestParam String templateName) {

        return templateService.getByTemplateName(templateName);
    }

    @DeleteMapping("/delete")
    public ApplicationResponse<Void> delete(@RequestParam Long id) {

        // Delete takes its id as a query parameter rather than a path segment.
        return templateService.deleteTemplate(id);
    }

    @PostMapping("/generate")
    public ApplicationResponse<String> generateForClass(@RequestParam Long academicYearId, @RequestParam Long classId) {
        // Both ids are required query parameters, so Spring rejects a request missing either one
        // with a 400 before the service runs.
        return templateService.generateRollNumbersForClass(academicYearId, classId);
    }

    // generate by academic year,class,section
    @PostMapping("/generate-by-section")
    public ApplicationResponse<String> generateForSection(
            @RequestParam Long acaId) {
        // Takes only the acaId query parameter, passed to the service as is.
        return templateService.generateRollNumbersForSection(
                acaId);
    }

    // update student roll no

    @PostMapping("/update-student-roll")
    public ApplicationResponse<String> updateStudentRollNumber(
            @RequestParam Long assignmentId,
            @RequestParam String rollNumber) {

        // The roll number is passed as the raw string from the query parameter, with no parsing or
        // trimming here.
        return templateService.updateStudentRollNumber(assignmentId, rollNumber);
    }

    // roll no preview

@GetMapping("/preview-roll")
public ApplicationResponse<List<RollNumberPreviewResponse>> previewRollNumbers(
        @RequestParam Long acaId) {

    // Uses the same acaId parameter as generate-by-section.
    return templateService.previewRollNumbers(acaId);

}
}
