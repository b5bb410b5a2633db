/*
 * Spring Data repository for grade bands, with lookup by setup and a query that finds the band
 * containing a mark.
 */
package com.solledex.NambaSchool.ExamSetUp;

import java.math.BigDecimal;
import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface GradeSetupRepository extends JpaRepository<GradeSetup, Long> {
    
    /**
     * BETWEEN includes both ends. With bands 70–80 and 80–100, a mark of 80 matches two rows, and
     * a single-result Optional query then fails instead of choosing one.
     */
    @Query("SELECT g FROM GradeSetup g\n"
			+ "WHERE g.examSetup.id = :examSetupId\n" + "AND :marks BETWEEN g.minMarks AND g.maxMarks\n")
	Optional<GradeSetup> findGradeByMarks(@Param("examSetupId") Long examSetupId, @Param("marks") BigDecimal marks);
    List<GradeSetup> findByExamSetupId(Long examSetupId);
    boolean existsByExamSetupId(Long examSetupId);
}
