/*
 * Gives Spring Data JPA storage for StudentTimeTable entities keyed by a Long id.
 */
package com.solledex.NambaSchool.studentTimeTabe;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface StudentTimeTableRepository extends JpaRepository<StudentTimeTable, Long> {
}
