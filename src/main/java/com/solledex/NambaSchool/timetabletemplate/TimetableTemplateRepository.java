/*
 * Spring Data JPA repository for timetable templates, with one JPQL lookup that joins a template's
 * class entities to find the template linked to a given class id.
 */
package com.solledex.NambaSchool.timetabletemplate;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface TimetableTemplateRepository extends JpaRepository<TimetableTemplate, Long> {
    @Query("SELECT t FROM TimetableTemplate t JOIN t.classEntities c WHERE c.id = :classId")
    Optional<TimetableTemplate> findByClassId(@Param("classId") Long classId);

}
