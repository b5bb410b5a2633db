/*
 * Spring Data repository for academic years. It has derived lookups by name and by a true status,
 * plus one JPQL query for overlapping date ranges.
 */
package com.solledex.NambaSchool.academics;

import java.time.LocalDate;
import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface AcademicYearRepository extends JpaRepository<AcademicYear, Long> {

    /**
     * Returns an Optional, so at most one row with a true status is expected.
     */
    Optional<AcademicYear> findByStatusTrue();

    Optional<AcademicYear> findByName(String name);

    /**
     * Ranges overlap when each starts on or before the day the other ends, bounds inclusive. A
     * year ending on the day a new range starts therefore still counts. Rows flagged deleted are
     * skipped.
     */
    @Query("SELECT ay FROM AcademicYear ay WHERE ay.deleted = false " +
            "AND (ay.startDate <= :newEnd AND ay.endDate >= :newStart)")
    List<AcademicYear> findOverlappingAcademicYears(
            @Param("newStart") LocalDate newStart,
            @Param("newEnd") LocalDate newEnd
    );
}
