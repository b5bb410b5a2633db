/*
 * Spring Data generates CRUD, paging and sorting for SubjectAssignment rows keyed by Long. No
 * custom queries are declared.
 */
package com.solledex.NambaSchool.MainRepository;

import com.solledex.NambaSchool.MAIN.SubjectAssignment;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface SubjectAssignmentRepository extends JpaRepository<SubjectAssignment, Long> {
}
