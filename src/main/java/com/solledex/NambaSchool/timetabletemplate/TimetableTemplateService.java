/*
 * Contract for timetable template operations: create, list, fetch by id or by linked class, update
 * and delete, each returning its result wrapped in an ApplicationResponse, with delete carrying no
 * payload.
 */
package com.solledex.NambaSchool.timetabletemplate;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.List;

public interface TimetableTemplateService {
    ApplicationResponse<TimetableTemplateDTO> createTemplate(TimetableTemplateDTO dto);

    ApplicationResponse<List<TimetableTemplateDTO>> getAllTemplates();

    ApplicationResponse<TimetableTemplateDTO> getTemplateById(Long id);

    ApplicationResponse<TimetableTemplateDTO> updateTemplate(Long id, TimetableTemplateDTO dto);

    ApplicationResponse<Void> deleteTemplate(Long id);

    ApplicationResponse<TimetableTemplateDTO> getTemplateByClassId(Long classId);
}
