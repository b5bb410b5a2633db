package com.solledex.NambaSchool.classResultReport;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

/**
 * Students may share a name, so the name finder lists every match. The roll number finder returns
 * Optional, so more than one matching row makes Spring Data throw.
 */
@Repository
public interface ClassResultRepository extends JpaRepository<ClassResult, Long> {
    List<ClassResult> findByStudentName(String studentName);
    Optional<ClassResult> findByRollNumber(String rollNumber);
}
