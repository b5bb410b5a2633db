/*
 * Business operations on exam-name records. Each one wraps its result or its failure message in an
 * ApplicationResponse.
 */
package com.solledex.NambaSchool.ExamList;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.List;

public interface ExamListService {
    ApplicationResponse<Long> createExamsList(ExamsListDto dto);
    ApplicationResponse<String> deleteExamsList(Long id);
    ApplicationResponse<ExamsListDto> getExamsList(Long id);
    ApplicationResponse<List<ExamsListDto>> getAllExamsList();
    ApplicationResponse<String> updateExamsList(Long id, ExamsListDto dto);
    /**
     * Batch form of create, returning the generated ids.
     */
    ApplicationResponse<List<Long>> createExamsList(List<ExamsListDto> dtos);
}
