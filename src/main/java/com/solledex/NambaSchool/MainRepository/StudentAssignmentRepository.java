/*
 * Spring Data generates CRUD, paging and sorting for StudentAssignment rows keyed by Long. No
 * custom queries are declared.
 */
package com.solledex.NambaSchool.MainRepository;

import com.solledex.NambaSchool.MAIN.StudentAssignment;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface StudentAssignmentRepository extends JpaRepository<StudentAssignment, Long> {
}
