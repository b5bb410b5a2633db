/*
 * Applies the fee-category rules on top of CategoryDao and CategoryMapper: names must be unique,
 * lookups by id must succeed before update or delete, and empty listings count as failures. Every
 * method catches Exception and returns ApplicationResponse.error with a message. Callers therefore
 * receive a response object in all cases, and exceptions do not propagate out.
 */
package com.solledex.NambaSchool.feesCategory;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class CategoryServiceImpl implements CategoryService {
	
	private final CategoryDao feesHeadersDao;
	private final CategoryMapper feesHeadersMapper;

	@Override
	public ApplicationResponse<Category> createFeesHeaders(CategoryDto feesHeadersDto) {
	    try {
	        // The name check runs before mapping, so a duplicate is rejected before anything is
	        // saved. It relies on the repository's exact-match lookup.
	        Optional<Category> existing = feesHeadersDao.findByCategoryName(feesHeadersDto.getCategoryName());
	        if (existing.isPresent()) {
	            return ApplicationResponse.error(
	                    "Category name '" + feesHeadersDto.getCategoryName() + "' already exists. Duplicate not allowed."
	            );
	        }

	        Category feesHeaders = feesHeadersMapper.mapRequestFromEntity(feesHeadersDto);
	        Category savedFeesHeaders = feesHeadersDao.createFeesHeaders(feesHeaders);

	        return ApplicationResponse.success("Successfully created FeesHeaders", savedFeesHeaders);

	    } catch (Exception e) {
	        return ApplicationResponse.error("An error occurred while createFeesHeaders: " + e.getMessage());
	    }
	}


	@Override
	public ApplicationResponse<List<CategoryDto>> findAll() {
		try {
			List<Category> feesTemplates = feesHeadersDao.findAll();
			// An empty table is reported as an error, not as a success with an empty list.
			if (feesTemplates.isEmpty()) {
				return ApplicationResponse.error("FeesHeaders Not found");
			}
			List<CategoryDto> feesInformationDtos = feesTemplates.stream().map(feesHeadersMapper::mapEntityToDto)
					.collect(Collectors.toList());
			return ApplicationResponse.success("Successfully find all FeesHeaders", feesInformationDtos);
		} catch (Exception e) {
			return ApplicationResponse.error("An error occurred while FeesHeaders findAll"+e.getMessage());
		}
	}

	@Override
	public ApplicationResponse<CategoryDto> findById(Long id) {
		try {
			Optional<Category> optional = feesHeadersDao.findById(id);
			if (!optional.isPresent())
				return ApplicationResponse.error("FeesHeaders Not found");
			CategoryDto feesHeadersDto = feesHeadersMapper.mapEntityToDto(optional.get());
			return ApplicationResponse.success("Successfully findById FeesHeaders", feesHeadersDto);
		} catch (Exception e) {
			return ApplicationResponse.error("An error occurred while FeesHeaders findById"+e.getMessage());
		}
	}

	@Override
	public ApplicationResponse<Category> updateById(CategoryDto feesHeadersDto, Long id) {
	    try {
	        // A missing id throws here and is caught below, giving 'Failed to update FeesHeaders:
	        // Category not found with ID: 7' for id 7.
	        Category feesHeaders = feesHeadersDao.findById(id)
	                .orElseThrow(() -> new RuntimeException("Category not found with ID: " + id));

	        // Prevent duplicate name on update
	        Optional<Category> existing = feesHeadersDao.findByCategoryName(feesHeadersDto.getCategoryName());
	        // Finding the same name on the record being updated is allowed. Saving category 4 with
	        // its current name succeeds, while a name already held by category 9 is refused.
	        if (existing.isPresent() && !existing.get().getId().equals(id)) {
	            return ApplicationResponse.error(
	                    "Category name '" + feesHeadersDto.getCategoryName() + "' already exists. Duplicate not allowed."
	            );
	        }

	        feesHeadersMapper.updateRequestFromEntity(feesHeaders, feesHeadersDto);
	        // The loaded entity carries its id, so saving it updates the existing row instead of
	        // inserting one.
	        Category updated = feesHeadersDao.createFeesHeaders(feesHeaders);

	        return ApplicationResponse.success("Successfully updated FeesHeaders", updated);

	    } catch (Exception e) {
	        return ApplicationResponse.error("Failed to update FeesHeaders: " + e.getMessage());
	    }
	}
	
	@Override
	public ApplicationResponse<Category> deleteById(Long id) {
	    try {
	        Optional<Category> existsFeesHeaders = feesHeadersDao.findById(id);

	        // Existence is checked first, so a missing id gives a not-found message instead of a
	        // repository error.
	        if (existsFeesHeaders.isEmpty()) {
	            return ApplicationResponse.error("Fees header not found");
	        }

	        feesHeadersDao.deleteById(id);

	        return ApplicationResponse.success("Fees header deleted successfully", null);

	    } catch (Exception e) {

	        // Only the top-level exception message is searched for the foreign-key phrase. Other
	        // failures return the generic text with that message appended.
	        if (e.getMessage() != null && e.getMessage().contains("foreign key constraint fails")) {
	            return ApplicationResponse.error("Cannot delete this fees header because it is already used in fees category");
	        }

	        return ApplicationResponse.error("An error occurred while deleting fees header: " + e.getMessage());
	    }
	}

}
