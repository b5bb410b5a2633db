/*
 * Stores per-student promotion decisions and finds the one for a given student and academic year.
 */
package com.solledex.NambaSchool.studentpromotion;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface StudentPromotionDecisionRepository extends JpaRepository<StudentPromotionDecision, Long> {
    /**
     * Gives an empty Optional when nothing matches, and throws when more than one row does.
     */
    Optional<StudentPromotionDecision> findByStudentIdAndAcademicYearId(Long studentId, Long academicYearId);
}
