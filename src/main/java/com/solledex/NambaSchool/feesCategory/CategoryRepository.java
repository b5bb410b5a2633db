/*
 * Spring Data JPA repository for Category; findByCategoryName is a derived query matching the
 * categoryName field exactly.
 */
package com.solledex.NambaSchool.feesCategory;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface CategoryRepository extends JpaRepository<Category, Long> {

	Optional<Category> findByCategoryName(String categoryName);

}
