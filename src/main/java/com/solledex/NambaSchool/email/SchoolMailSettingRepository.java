/*
 * Spring Data JPA access to mail settings, with a derived query that looks a setting up by its
 * schoolId.
 */
package com.solledex.NambaSchool.email;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface SchoolMailSettingRepository extends JpaRepository<SchoolMailSetting, Long> {
    Optional<SchoolMailSetting> findBySchoolId(Long schoolId);
}
