/*
 * Spring Data builds both queries from method names: one lists a template's versions with the
 * highest number first, the other fetches one exact version or an empty Optional.
 */
package com.solledex.NambaSchool.IdCardDesign;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface IdCardTemplateVersionRepository extends JpaRepository<IdCardTemplateVersion, Long> {

    List<IdCardTemplateVersion> findByTemplateIdOrderByVersionNumberDesc(Long templateId);

    Optional<IdCardTemplateVersion> findByTemplateIdAndVersionNumber(Long templateId, Integer versionNumber);
}
