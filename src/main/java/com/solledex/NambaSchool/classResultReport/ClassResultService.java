/*
 * Declares create, list-all, update and delete, plus lookups by id, student name or roll number,
 * for class results. Each wraps its outcome in an ApplicationResponse, and the wildcard returns
 * let a lookup yield a DTO, a list or an entity.
 */
package com.solledex.NambaSchool.classResultReport;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.List;

public interface ClassResultService {

    ApplicationResponse<ClassResult> createClassResult(ClassResultDto classResultDto);

    ApplicationResponse<List<ClassResult>> findAll();

    ApplicationResponse<?> findById(Long id);

    ApplicationResponse<ClassResult> updateById(Long id, ClassResultDto classResultDto);

    ApplicationResponse<ClassResult> deleteById(Long id);

    ApplicationResponse<?> findByStudentName(String studentName);

    ApplicationResponse<?> findByRollNumber(String rollNumber);


}
