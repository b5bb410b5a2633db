/*
 * Copies category data between the Category entity and CategoryDto. Requests build new entities,
 * entities become DTOs carrying id and name, and updates patch an existing entity.
 */
package com.solledex.NambaSchool.feesCategory;

import org.springframework.stereotype.Component;

@Component
public class CategoryMapper {

	public Category mapRequestFromEntity(CategoryDto feesHeadersDto) {
		return Category.builder()
				.categoryName(feesHeadersDto.getCategoryName())
				.build();
	}

	public CategoryDto mapEntityToDto(Category feesHeaders) {
		return CategoryDto.builder()
				.id(feesHeaders.getId())
				.categoryName(feesHeaders.getCategoryName())
				.build();
	}

	/**
	 * A null name leaves the stored name unchanged.
	 */
	public void updateRequestFromEntity(Category feesHeaders,CategoryDto feesHeadersDto) {
		if (feesHeadersDto.getCategoryName() != null) {
			feesHeaders.setCategoryName(feesHeadersDto.getCategoryName());
		}
	}

}
