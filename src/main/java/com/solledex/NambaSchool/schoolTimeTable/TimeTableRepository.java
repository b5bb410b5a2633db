/*
 * Spring Data repository that provides standard CRUD and paging for TimeTable entities keyed by a
 * Long id.
 */
package com.solledex.NambaSchool.schoolTimeTable;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface TimeTableRepository extends JpaRepository<TimeTable,Long> {

}
