/*
 * Spring Data JPA repository for class entities keyed by Long id, adding derived lookups by exact
 * class name.
 */
package com.solledex.NambaSchool.ClassEntity;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface ClassEntityRepository extends JpaRepository<ClassEntity, Long> {

    Optional<ClassEntity> findByClassName(String standardName);

    /**
     * Derived IN query; names with no matching row are simply absent from the result.
     */
    List<ClassEntity> findByClassNameIn(List<String> classNames);

}
