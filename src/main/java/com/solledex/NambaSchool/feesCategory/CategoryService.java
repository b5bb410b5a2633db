/*
 * Contract for fee-category operations called by CategoryController; each method returns its
 * result or failure wrapped in an ApplicationResponse.
 */
package com.solledex.NambaSchool.feesCategory;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.List;

public interface CategoryService {

	ApplicationResponse<Category> createFeesHeaders(CategoryDto feesHeadersDto);

	ApplicationResponse<List<CategoryDto>> findAll();

	ApplicationResponse<CategoryDto> findById(Long id);

	ApplicationResponse<Category> updateById(CategoryDto feesHeadersDto, Long id);

	ApplicationResponse<Category> deleteById(Long id);

}
