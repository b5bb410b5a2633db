/*
 * Spring Data JPA repository for ActivityCategory keyed by Long, adding a case-insensitive lookup
 * by category name.
 */
package com.solledex.NambaSchool.ActivityCategory;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface ActivityCategoryRepository extends JpaRepository<ActivityCategory, Long> {
    Optional<ActivityCategory> findByCategoryNameIgnoreCase(String categoryName);
}
