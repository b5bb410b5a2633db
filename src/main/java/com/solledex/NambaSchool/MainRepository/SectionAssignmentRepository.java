/*
 * Spring Data generates CRUD, paging and sorting for SectionAssignment rows keyed by Long. No
 * custom queries are declared.
 */
package com.solledex.NambaSchool.MainRepository;

import com.solledex.NambaSchool.MAIN.SectionAssignment;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface SectionAssignmentRepository extends JpaRepository<SectionAssignment, Long> {
}
