/*
 * Declares timetable create, list, fetch, update and delete operations, each reporting its outcome
 * in an ApplicationResponse; findById's wildcard type leaves the payload type to the
 * implementation.
 */
package com.solledex.NambaSchool.studentTimeTabe;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.List;

public interface StudentTimeTableService {

    ApplicationResponse<StudentTimeTable> createStudentTimeTable(StudentTimeTableDto studentTimeTableDto);

    ApplicationResponse<List<StudentTimeTable>> findAll();

    ApplicationResponse<?> findById(Long id);

    ApplicationResponse<StudentTimeTable> updateById(Long id, StudentTimeTableDto studentTimeTableDto);

    ApplicationResponse<StudentTimeTable> deleteById(Long id);

}
