/*
 * Spring Data derives both queries from the method names: all templates of one school, or the one
 * matching both school and name.
 */
package com.solledex.NambaSchool.IdCardDesign;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface IdCardTemplateRepository extends JpaRepository<IdCardTemplate, Long> {

	List<IdCardTemplate> findBySchoolId(Long schoolId);
	
	Optional<IdCardTemplate> findBySchoolIdAndTemplateName(Long schoolId, String templateName);
}
