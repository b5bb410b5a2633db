package com.solledex.NambaSchool.studentfees;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface StudentFeesRepo extends JpaRepository<StudentFees, Long> {

    // Find StudentFees by student ID
    Optional<StudentFees> findByStudentId(Long studentId);

    // Find StudentFees by student ID and academic year
    Optional<StudentFees> findByStudentIdAndFeesInformation_AcademicYear_Id(Long studentId, Long academicYearId);

    // Find all StudentFees of an academic year
    List<StudentFees> findByFeesInformation_AcademicYear_Id(Long academicYearId);

    // Check if student fees exist for given fee info ID
    boolean existsByFeesInformationId(Long feesInformationId);

    /**
     * SUM yields null, not 0, when no rows match the year, so callers must handle a null total.
     */
    @Query("SELECT SUM(sf.paidAmount) FROM StudentFees sf WHERE sf.feesInformation.academicYear.id = :academicYearId")
    Double getTotalFeesCollectedByAcademicYear(@Param("academicYearId") Long academicYearId);

    @Query("SELECT SUM(sf.pendingAmount) FROM StudentFees sf WHERE sf.feesInformation.academicYear.id = :academicYearId")
    Double getTotalPendingFeesByAcademicYear(@Param("academicYearId") Long academicYearId);
}
