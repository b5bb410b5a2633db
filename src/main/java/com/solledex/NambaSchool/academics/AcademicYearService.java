/*
 * Declares the academic year operations used by the controller. Creation also receives the
 * caller's Authorization token. Reads return DTOs, while create, update and delete return the
 * entity inside an ApplicationResponse.
 */
package com.solledex.NambaSchool.academics;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.List;

public interface AcademicYearService {

    ApplicationResponse<AcademicYear> createAcademicYear(String token, AcademicYearDto academicYearDto);

    ApplicationResponse<List<AcademicYearDto>> findAll();

    ApplicationResponse<AcademicYearDto> findById(Long id);

    ApplicationResponse<AcademicYear> updateById(Long id, AcademicYearDto academicYearDto);

    ApplicationResponse<AcademicYear> deleteById(Long id);
}
