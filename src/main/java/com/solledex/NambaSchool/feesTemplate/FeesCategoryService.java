/*
 * Contract for fee category operations. Every method wraps its result in ApplicationResponse,
 * returning the entity for create, update and delete, and DTOs for the read operations.
 */
package com.solledex.NambaSchool.feesTemplate;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.List;

public interface FeesCategoryService {

    ApplicationResponse<FeesCategory> createFeesTemplate(FeesCategoryDto feesTemplateDto);

    ApplicationResponse<List<FeesCategoryDto>> findAll();

    ApplicationResponse<FeesCategoryDto> findById(Long id);

    ApplicationResponse<FeesCategory> updateById(FeesCategoryDto feesTemplateDto, Long id);

    ApplicationResponse<FeesCategory> deleteById(Long id);
}
