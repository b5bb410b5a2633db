/*
 * Contract for activity category operations in which every method wraps its result in
 * ApplicationResponse, so the implementation can report a missing id or a duplicate name as a
 * response.
 */
package com.solledex.NambaSchool.ActivityCategory;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.List;

public interface ActivityCategoryService {
    ApplicationResponse<ActivityCategoryDto> createCategory(ActivityCategoryDto dto);
    ApplicationResponse<List<ActivityCategoryDto>> getAllCategories();
    ApplicationResponse<ActivityCategoryDto> getCategory(Long id);
    ApplicationResponse<ActivityCategoryDto> updateCategory(Long id, ActivityCategoryDto dto);
    ApplicationResponse<String> deleteCategory(Long id);
}
