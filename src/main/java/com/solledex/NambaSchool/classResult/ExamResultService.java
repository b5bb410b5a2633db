/*
 * Contract for exam-result create, list, lookup, partial update and delete, each returning an
 * ApplicationResponse; findById is untyped because its data is a DTO.
 */
package com.solledex.NambaSchool.classResult;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.List;

public interface ExamResultService {
    ApplicationResponse<ExamResult> createExamResult(ExamResultDto examResultDto);

    ApplicationResponse<List<ExamResult>> findAll();

    ApplicationResponse<?> findById(Long id);

    ApplicationResponse<ExamResult> updateById(ExamResultDto examResultDto, Long id);

    ApplicationResponse<ExamResult> deleteById(Long id);
}
