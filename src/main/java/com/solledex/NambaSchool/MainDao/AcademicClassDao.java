/*
 * Declares persistence operations for academic class assignments: save one and get the stored
 * instance back, look one up by id, delete one, and list them all.
 */
package com.solledex.NambaSchool.MainDao;

import com.solledex.NambaSchool.Main.AcademicClassAssignment;

import java.util.List;
import java.util.Optional;

public interface AcademicClassDao {
    AcademicClassAssignment saveAcademicClass(AcademicClassAssignment academicClassAssignment);
    Optional<AcademicClassAssignment> findById(Long id);
    void delete(AcademicClassAssignment academicClassAssignment);
    List<AcademicClassAssignment> findAll();
}
