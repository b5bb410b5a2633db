/*
 * Defines creation, update and two lookups, each answering with the result DTO or list wrapped in
 * an ApplicationResponse.
 */
package com.solledex.NambaSchool.IdCardDesign;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.List;

public interface IdCardTemplateService {

	ApplicationResponse<IdCardTemplateDto> save(IdCardTemplateDto dto);

	ApplicationResponse<IdCardTemplateDto> update(IdCardTemplateDto dto);

	ApplicationResponse<List<IdCardTemplateDto>> findBySchoolId(Long schoolId);

	ApplicationResponse<IdCardTemplateDto> findById(Long id);
}
