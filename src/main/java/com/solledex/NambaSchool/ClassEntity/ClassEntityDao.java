/*
 * Declares persistence operations for class records: list all, find by id or by class name, save,
 * and delete by id.
 */
package com.solledex.NambaSchool.ClassEntity;

import java.util.List;
import java.util.Optional;

public interface ClassEntityDao {
    List<ClassEntity> findAll();

    Optional<ClassEntity> findById(Long id);

    void deleteById(Long id);

    Optional<ClassEntity> findByClassName(String className);

    ClassEntity createStandard(ClassEntity standards);

}
