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
     * @param academicYearId The ID of the academic year
     * @param classId The ID of the class
     * @return A formatted string response
     */

    ApplicationResponse<String> generateRollNumbersForClass(Long academicYearId, Long classId);
    /**
     * Takes only the section's academic class assignment ID: unlike the class variant, no academic
     * year ID is passed in.
     */
    ApplicationResponse<String> generateRollNumbersForSection(Long acaId);

    /**
     * Update a specific student's roll number
     * @param studentClassAssignmentId The ID of the student's class assignment
     * @param rollNumber The roll number to assign
     * @return A formatted string response
     */
    ApplicationResponse<String> updateStudentRollNumber(Long studentClassAssignmentId, String rollNumber);

    /**
     * Preview roll numbers that would be generated with a template
     * @param acaId The ID of the section's academic class assignment
     * @return A list of students with their assigned roll numbers
     */
    ApplicationResponse<List<RollNumberPreviewResponse>> previewRollNumbers(
            Long acaId);
}
