/*
 * Declares the exam setup operations, each returning its result inside an ApplicationResponse.
 * Create yields a Long, delete yields a String, the two reads yield request DTOs, and update
 * yields the ExamSetup.
 */
package com.solledex.NambaSchool.ExamSetUp;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.List;

public interface ExamSetupService {
    ApplicationResponse<Long> createExamSetup(ExamSetupRequestDTO dto);
    ApplicationResponse<String> deleteExamSetup(Long id);
    ApplicationResponse<ExamSetupRequestDTO> getExamSetup(Long id);
    ApplicationResponse<List<ExamSetupRequestDTO>> getAllExamSetups(Long acaId);

    ApplicationResponse<ExamSetup> updateExamSetup(Long id,  ExamSetupRequestDTO dto);
}
