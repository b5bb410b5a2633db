/*
 * Spring Data repository for promotion history; findByExecutionId derives a query on execution.id
 * and returns an empty list when nothing matches.
 */
package com.solledex.NambaSchool.studentpromotion;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface StudentPromotionHistoryRepository extends JpaRepository<StudentPromotionHistory, Long> {

    List<StudentPromotionHistory> findByExecutionId(Long executionId);
}
