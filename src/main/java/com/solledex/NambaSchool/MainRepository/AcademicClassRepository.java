/*
 * Spring Data generates CRUD, paging and sorting for AcademicClass rows keyed by Long. No custom
 * queries are declared.
 */
package com.solledex.NambaSchool.MainRepository;

import com.solledex.NambaSchool.MAIN.AcademicClass;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface AcademicClassRepository extends JpaRepository<AcademicClass, Long> {
}
