/*
 * Reads payment history rows by student and sums the amounts collected for one academic year
 * within a time window.
 */
package com.solledex.NambaSchool.studentfees;

import java.time.LocalDateTime;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface StudentPaymentHistoryRepo extends JpaRepository<StudentPaymentHistory, Long> {
    /**
     * Spring Data derives this query from the name, matching on the id of the linked student.
     */
    List<StudentPaymentHistory> findByStudentId(Long studentId);

    /**
     * The path through studentFees acts as an inner join, so payments without fees details are
     * left out. BETWEEN includes both ends, and SUM gives null, not zero, when no row matches.
     */
    @Query("""
            SELECT SUM(sph.paidAmount)
            FROM StudentPaymentHistory sph
            WHERE sph.studentFees.feesInformation.academicYear.id = :academicYearId
            AND sph.paymentDate BETWEEN :startOfDay AND :endOfDay
            """)
    Double getCollectionBetweenDatesForAcademicYear(
            @Param("academicYearId") Long academicYearId,
            @Param("startOfDay") LocalDateTime startOfDay,
            @Param("endOfDay") LocalDateTime endOfDay
    );
}
