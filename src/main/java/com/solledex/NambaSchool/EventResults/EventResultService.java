/*
 * Declares the event result operations the controller calls: create, update and delete by id,
 * lookup by id, listings by academic year, event or activity, and a student's performance list,
 * each wrapped in ApplicationResponse.
 */
package com.solledex.NambaSchool.EventResults;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.List;

public interface EventResultService {

    ApplicationResponse<EventResultDto> create(EventResultDto dto);

    ApplicationResponse<EventResultDto> update(Long id, EventResultDto dto);

    ApplicationResponse<String> delete(Long id);

    ApplicationResponse<EventResultDto> getById(Long id);

    ApplicationResponse<List<EventResultDto>> getAll();

    ApplicationResponse<List<EventResultDto>> getByAcademicYear(Long academicYearId);

    ApplicationResponse<List<EventResultDto>> getByEvent(Long eventId);

    ApplicationResponse<List<EventResultDto>> getByActivity(Long activityId);

    ApplicationResponse<List<StudentEventPerformanceDto>> getStudentPerformances(Long studentId);
}
