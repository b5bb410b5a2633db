/*
 * Spring Data supplies CRUD and paging for MarkSplitup entities keyed by Long ids; no custom
 * queries are declared.
 */
package com.solledex.NambaSchool.ExamMarkEntry;

import com.solledex.NambaSchool.ExamSetUp.MarkSplitup;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface MarkSplitupRepository extends JpaRepository<MarkSplitup, Long> {

}
