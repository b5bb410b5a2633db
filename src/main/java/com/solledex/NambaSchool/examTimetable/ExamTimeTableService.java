/*
 * Contract for creating, updating, deleting and querying exam timetables, where every result comes
 * wrapped in an ApplicationResponse carrying a message and either data or an error.
 */
package com.solledex.NambaSchool.examTimetable;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.List;

public interface ExamTimeTableService {

    ApplicationResponse<ExamTimeTableResponse> save(CreateExamTimeTableRequest request);

    ApplicationResponse<ExamTimeTableResponse> update(Long id, CreateExamTimeTableRequest request);

    /**
     * Returns only a message string, not the timetable that was affected.
     */
    ApplicationResponse<String> delete(Long id);

    ApplicationResponse<ExamTimeTableResponse> findById(Long id);

    ApplicationResponse<List<ExamTimeTableResponse>> findAll();

    ApplicationResponse<List<ExamTimeTableResponse>> findByAcademicYear(Long academicYearId);

    ApplicationResponse<List<ExamTimeTableResponse>> findByClassAssignment(Long acaId);

    ApplicationResponse<ExamTimetableFilterResponse> getFilterDataForExamSetup(Long examSetupId);
}
