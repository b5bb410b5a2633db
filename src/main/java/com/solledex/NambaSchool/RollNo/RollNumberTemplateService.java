package com.solledex.NambaSchool.RollNo;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.List;

/**
 * Operations on roll-number templates and on assigning roll numbers from them. Every method wraps
 * its result in ApplicationResponse, and deleteTemplate's payload type is Void.
 */
public interface RollNumberTemplateService {
    ApplicationResponse<RollNumberTemplateResponseDTO> createTemplate(RollNumberTemplateRequestDTO request);
    ApplicationResponse<RollNumberTemplateResponseDTO> updateTemplate(Long id, RollNumberTemplateRequestDTO request);
    ApplicationResponse<Void> deleteTemplate(Long id);
    ApplicationResponse<RollNumberTemplateResponseDTO> getTemplateById(Long id);
    ApplicationResponse<RollNumberTemplateResponseDTO> getByTemplateName(String templateName);
    ApplicationResponse<List<RollNumberTemplateResponseDTO>> getAllTemplates();
    ApplicationResponse<List<RollNumberTemplateResponseDTO>> getByAcademicYear(Long academicYearId);

    /**
     * Generate and assign roll numbers to all students in a specific class
     * @param classId The ID of the class
     * @param templateId The ID of the roll number template to use
     * @return A formatted string response
     */

    ApplicationResponse<String> generateRollNumbersForClass(Long classId, Long templateId);
    /**
     * Takes only the section ID: unlike the class variant, no template ID is passed in.
     */
    ApplicationResponse<String> generateRollNumbersForSection(Long sectionId);

    /**
     * Update a specific student's roll number
     * @param studentId The ID of the student
     * @param rollNumber The roll number to assign
     * @return A formatted string response
     */
    ApplicationResponse<String> updateStudentRollNumber(Long studentId, String rollNumber);

    /**
     * Preview roll numbers that would be generated with a template
     * @param classId The ID of the class
     * @return A list of students with their assigned roll numbers
     */
    ApplicationResponse<List<RollNumberPreviewResponse>> previewRollNumbers(
            Long classId);
}
