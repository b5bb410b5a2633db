/*
 * Declares the school profile operations: create, update by profile primary key, fetch by primary
 * key or by school id, and list all. Each operation wraps its result in an ApplicationResponse.
 */
package com.solledex.NambaSchool.SchoolProfile;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.List;

public interface SchoolProfileService {

    ApplicationResponse<SchoolProfileDto> save(SchoolProfileDto request);

    ApplicationResponse<SchoolProfileDto> update(Long id, SchoolProfileDto request);

    ApplicationResponse<SchoolProfileDto> findById(Long id);

    ApplicationResponse<List<SchoolProfileDto>> findAll();

    ApplicationResponse<SchoolProfileDto> findBySchoolId(Long schoolId);
}
