/*
 * Spring Data JPA repository for promotion run records, keyed by Long id.
 */
package com.solledex.NambaSchool.studentpromotion;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface StudentPromotionExecutionRepository extends JpaRepository<StudentPromotionExecution, Long> {
    /**
     * Derived query: true if some run with these source and target year ids has completed set to
     * true.
     */
    boolean existsBySourceYearIdAndTargetYearIdAndCompletedTrue(Long sourceYearId, Long targetYearId);
}
