/*
 * Spring Data repository for school profiles. findBySchoolId matches on the schoolId property, and
 * findFirstBy returns one profile or null when the table is empty.
 */
package com.solledex.NambaSchool.SchoolProfile;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface SchoolProfileRepository extends JpaRepository<SchoolProfile, Long> {

    Optional<SchoolProfile> findBySchoolId(Long id);

    SchoolProfile findFirstBy();

}
