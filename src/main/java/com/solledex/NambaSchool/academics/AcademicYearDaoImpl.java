/*
 * Implements AcademicYearDao by passing each call unchanged to AcademicYearRepository. Any
 * filtering, such as skipping rows flagged deleted, comes from the repository query, not from this
 * class.
 */
package com.solledex.NambaSchool.academics;

import java.time.LocalDate;
import java.util.List;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Repository;

@Repository
@RequiredArgsConstructor
public class AcademicYearDaoImpl implements AcademicYearDao {
    private final AcademicYearRepository academicYearRepository;

    @Override
    public AcademicYear createAcademicYear(AcademicYear academicYear) {
        return academicYearRepository.save(academicYear);
    }

    @Override
    public List<AcademicYear> findAll() {
        return academicYearRepository.findAll();
    }

    @Override
    public Optional<AcademicYear> findById(Long id) {
        return academicYearRepository.findById(id);
    }

    /**
     * This is the same repository save as createAcademicYear. Whether it inserts or updates
     * depends on the entity's id.
     */
    @Override
    public AcademicYear updateByStudentId(AcademicYear academicYear) {
        return academicYearRepository.save(academicYear);
    }

    /**
     * Calls the repository's deleteById directly; the deleted flag is not set here.
     */
    @Override
    public void deleteById(Long id) {
        academicYearRepository.deleteById(id);
    }

    @Override
    public Optional<AcademicYear> findByName(String generatedName) {
        return academicYearRepository.findByName(generatedName);
    }

    @Override
    public List<AcademicYear> findOverlappingAcademicYears(LocalDate startDate, LocalDate endDate) {
        return academicYearRepository.findOverlappingAcademicYears(startDate, endDate);
    }
}
