package com.solledex.NambaSchool.user;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface ParentStudentMappingRepository extends JpaRepository<ParentStudentMapping, Long> {

    boolean existsByParentIdAndStudentId(Long parentId, Long studentId);

    List<ParentStudentMapping> findByParentId(Long parentId);

    List<ParentStudentMapping> findByStudent_IdIn(List<Long> studentIds);

    /**
     * A student with more than one mapping gives the latest one, that of the parent linked last.
     */
    Optional<ParentStudentMapping> findFirstByStudentIdOrderByIdDesc(Long id);
}
