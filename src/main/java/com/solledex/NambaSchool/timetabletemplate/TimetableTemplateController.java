package com.solledex.NambaSchool.timetabletemplate;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.List;

import lombok.AllArgsConstructor;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 *  REST interface for managing timetable templates
 */
@RestController
@AllArgsConstructor
@RequestMapping("/api/timetable-templates")
public class TimetableTemplateController {

    /**
     * Final, so it is set through the Lombok constructor that Spring uses for injection.
     */
    private final TimetableTemplateService templateService;

    /**
     * POST /api/timetable-templates/save
     * Creates a new timetable template.
     * @param dto  Data describing the timetable template
     * @return     ApplicationResponse wrapping the saved TimetableTemplateDTO
     */
    @PostMapping("/save")
    public ApplicationResponse<TimetableTemplateDTO> createTemplate(@RequestBody TimetableTemplateDTO dto) {
        // Only delegates; the ApplicationResponse wrapping comes from the service.
        return templateService.createTemplate(dto);
    }

    /**
     * GET /api/timetable-templates/findall
     * Retrieves all existing timetable templates.
     * @return  ApplicationResponse wrapping a list of all TimetableTemplateDTOs
     */
    @GetMapping("/findall")
    public ApplicationResponse<List<TimetableTemplateDTO>> getAllTemplates() {
        return templateService.getAllTemplates();
    }

    /**
     * GET /api/timetable-templates/findbyid?id=
     * Retrieves a specific template by ID.
     * @param id   ID of the template.
     * @return     ApplicationResponse wrapping the requested TimetableTemplateDTO
     */
    @GetMapping("/findbyid")
    public ApplicationResponse<TimetableTemplateDTO> getTemplateById(@RequestParam Long id) {
        // @RequestParam is required by default, so a request without id is rejected before
        // reaching the service.
        return templateService.getTemplateById(id);
    }

    /**
     * POST /api/timetable-templates/update?id=
     * Updates an existing timetable template.
     * @param id   ID of the template to update.
     * @param dto  Updated data for the template.
     * @return ApplicationResponse wrapping the updated TimetableTemplateDTO.
     */
    @PostMapping("/update")
    public ApplicationResponse<TimetableTemplateDTO> updateTemplate(@RequestParam Long id, @RequestBody TimetableTemplateDTO dto) {
        // Updates use POST, not PUT; the query parameter names the template and the body carries
        // the new values.
        return templateService.updateTemplate(id, dto);
    }

    /**
     * DELETE /api/timetable-templates/delete?id=
     * Deletes a timetable template.
     * @param id   ID of the template to delete.
     * @return ApplicationResponse of the deletion
     */
    @DeleteMapping("/delete")
    public ApplicationResponse<Void> deleteTemplate(@RequestParam Long id) {
        // Returns a wrapped Void, so callers read the outcome from the ApplicationResponse alone.
        return templateService.deleteTemplate(id);
    }

    /**
     * GET /api/timetable-templates/findbyclass?classId=
     * Fetch the timetable template assigned to a specific class.
     */
    @GetMapping("/findbyclass")
    public ApplicationResponse<?> getTemplateByClassId(@RequestParam Long classId) {
        // Wildcard return type: the payload shape is decided entirely by the service.
        return templateService.getTemplateByClassId(classId);

    }

}
