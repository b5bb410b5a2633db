/*
 * Spring Data repository giving the built-in CRUD, paging and sorting for StudentMarkSplitup by
 * Long id.
 */
package com.solledex.NambaSchool.ExamMarkEntry;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface StudentMarkSplitupRepository extends JpaRepository<StudentMarkSplitup, Long> {
}
