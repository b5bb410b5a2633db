/*
 * Declares the persistence operations the academic year service relies on. These are create, list,
 * fetch by id, save changes, delete, look up by name, and find years whose date range overlaps a
 * given range.
 */
package com.solledex.NambaSchool.academics;

import java.time.LocalDate;
import java.util.List;
import java.util.Optional;

public interface AcademicYearDao {
    AcademicYear createAcademicYear(AcademicYear academicYear);

    List<AcademicYear> findAll();

    Optional<AcademicYear> findById(Long id);

    AcademicYear updateByStudentId(AcademicYear academicYear);

    void deleteById(Long id);

    Optional<AcademicYear> findByName(String generatedName);

    List<AcademicYear> findOverlappingAcademicYears(LocalDate startDate, LocalDate endDate);
}
