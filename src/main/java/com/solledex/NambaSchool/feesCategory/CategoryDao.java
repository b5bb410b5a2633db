/*
 * Persistence operations for fee categories used by the service, placing the Spring Data
 * repository behind a narrower interface.
 */
package com.solledex.NambaSchool.feesCategory;

import java.util.List;
import java.util.Optional;

public interface CategoryDao {

	Category createFeesHeaders(Category feesHeaders);

	List<Category> findAll();

	Optional<Category> findById(Long id);

	void deleteById(Long id);

	Optional<Category> findByCategoryName(String categoryName);
	
}
