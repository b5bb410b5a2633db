package com.solledex.NambaSchool.classResultReport;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

/**
 * Derived finder queries return Optional, so more than one matching row makes Spring Data throw.
 */
@Repository
public interface ClassResultRepository extends JpaRepository<ClassResult, Long> {
    Optional<ClassResult> findByStudentName(String studentName);
    Optional<ClassResult> findByRollNumber(String rollNumber);
}
