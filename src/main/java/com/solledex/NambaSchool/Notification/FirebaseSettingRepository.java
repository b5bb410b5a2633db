/*
 * Spring Data queries over FirebaseSetting rows, looked up by app type and school id.
 */
package com.solledex.NambaSchool.Notification;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface FirebaseSettingRepository extends JpaRepository<FirebaseSetting, Long> {
    /**
     * Returns an Optional, so two rows for one pair make the query fail; saveSchoolSettings keeps
     * one row by updating the found row.
     */
    Optional<FirebaseSetting> findByAppTypeAndSchoolId(String appType, Long schoolId);
    List<FirebaseSetting> findBySchoolId(Long schoolId);
    Optional<FirebaseSetting> findFirstByAppType(String appType);
}
