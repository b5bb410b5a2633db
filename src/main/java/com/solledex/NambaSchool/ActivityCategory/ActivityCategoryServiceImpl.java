/*
 * Implements activity category CRUD on top of ActivityCategoryRepository, converting between
 * entity and DTO through two private mappers. Create and update reject a name that matches another
 * category ignoring case. Every id lookup that finds nothing returns an error response rather than
 * throwing.
 */
package com.solledex.NambaSchool.ActivityCategory;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.List;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class ActivityCategoryServiceImpl implements ActivityCategoryService {

    private final ActivityCategoryRepository repository;

    @Override
    public ApplicationResponse<ActivityCategoryDto> createCategory(ActivityCategoryDto dto) {
        // The name check ignores case, so an existing "Sports" blocks creating "sports".
        if (repository.findByCategoryNameIgnoreCase(dto.getCategoryName()).isPresent()) {
            return ApplicationResponse.error("Category already exists");
        }

        ActivityCategory category = mapToEntity(dto);
        // The saved instance is reassigned so the response is built from what save returned,
        // including its id.
        category = repository.save(category);

        return ApplicationResponse.success("Category created successfully", mapToDto(category));
    }

    @Override
    public ApplicationResponse<List<ActivityCategoryDto>> getAllCategories() {
        List<ActivityCategoryDto> list = repository.findAll()
                .stream()
                .map(this::mapToDto)
                .collect(Collectors.toList());

        return ApplicationResponse.success("Categories fetched successfully", list);
    }

    @Override
    public ApplicationResponse<ActivityCategoryDto> getCategory(Long id) {
        ActivityCategory category = repository.findById(id).orElse(null);

        if (category == null)
            return ApplicationResponse.error("Category not found");

        return ApplicationResponse.success("Category fetched successfully", mapToDto(category));
    }

    @Override
    public ApplicationResponse<ActivityCategoryDto> updateCategory(Long id, ActivityCategoryDto dto) {
        ActivityCategory category = repository.findById(id).orElse(null);

        if (category == null)
            return ApplicationResponse.error("Category not found");

        // A match that is this same category is filtered out, so renaming id 5 from "Art" to "ART"
        // passes while taking another category's name fails.
        if (repository.findByCategoryNameIgnoreCase(dto.getCategoryName())
                .filter(other -> !id.equals(other.getId())).isPresent()) {
            return ApplicationResponse.error("Category already exists");
        }

        // Both fields are copied from the request as given, including null values.
        category.setCategoryName(dto.getCategoryName());
        category.setDescription(dto.getDescription());

        // The return value of save is not kept; the response is built from the category object
        // modified above.
        repository.save(category);

        return ApplicationResponse.success("Category updated successfully", mapToDto(category));
    }

    @Override
    public ApplicationResponse<String> deleteCategory(Long id) {
        ActivityCategory category = repository.findById(id).orElse(null);

        if (category == null)
            return ApplicationResponse.error("Category not found");

        repository.delete(category);
        // The success payload is null since the category no longer exists.
        return ApplicationResponse.success("Category deleted successfully", null);
    }

    // ---------------------
    // Mapping Utilities
    // ---------------------

    private ActivityCategory mapToEntity(ActivityCategoryDto dto) {
        // No id is set, leaving the identifier to the persistence layer on save.
        return ActivityCategory.builder()
                .categoryName(dto.getCategoryName())
                .description(dto.getDescription())
                .build();
    }

    /**
     * The id is copied so clients can use it in later findbyid, update or delete calls.
     */
    private ActivityCategoryDto mapToDto(ActivityCategory entity) {
        return ActivityCategoryDto.builder()
                .id(entity.getId())
                .categoryName(entity.getCategoryName())
                .description(entity.getDescription())
                .build();
    }
}
