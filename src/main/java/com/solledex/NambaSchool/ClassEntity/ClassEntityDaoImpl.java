/*
 * Implements the class DAO by passing each call unchanged to the Spring Data repository, adding no
 * checks, mapping or error handling. createStandard goes through save, which inserts a new entity
 * or merges one that already has an identity, so the same method serves updates too.
 */
package com.solledex.NambaSchool.ClassEntity;

import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class ClassEntityDaoImpl implements ClassEntityDao {

    @Autowired
    private ClassEntityRepository standardsRepository;

    @Override
    public ClassEntity createStandard(ClassEntity standards) {
        return standardsRepository.save(standards);
    }

    @Override
    public List<ClassEntity> findAll() {
        return standardsRepository.findAll();
    }

    @Override
    public Optional<ClassEntity> findById(Long id) {
        return standardsRepository.findById(id);
    }

    @Override
    public void deleteById(Long id) {
        standardsRepository.deleteById(id);

    }

    @Override
    public Optional<ClassEntity> findByClassName(String className) {
        // Returns an empty Optional when no class has that name.
        return standardsRepository.findByClassName(className);
    }

}
