/*
 * Gives the activity service its stored-activity access: a case-insensitive name lookup used for
 * uniqueness checks, and a listing filtered by academic year id.
 */
package com.solledex.NambaSchool.Activities;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface ActivityMasterRepository extends JpaRepository<ActivityMaster, Long> {
    Optional<ActivityMaster> findByActivityNameIgnoreCase(String activityName);
    List<ActivityMaster> findByAcademicYearId(Long academicYearId);

}
