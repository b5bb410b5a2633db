/*
 * Spring Data repository for designs, whose query methods are derived from their names to look
 * designs up by school and template.
 */
package com.solledex.NambaSchool.IdCardDesign;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface IdCardDesignRepository extends JpaRepository<IdCardDesign, Long> {
    /**
     * At most one match is expected; more than one matching row makes the derived query throw.
     */
    Optional<IdCardDesign> findBySchoolIdAndTemplateId(Long schoolId, Long templateId);

    List<IdCardDesign> findBySchoolId(Long schoolId);
}
