/*
 * Passes academic-class persistence calls straight to the Spring Data repository and adds no logic
 * of its own. Spring injects the repository through the Lombok constructor built for the final
 * field.
 */
package com.solledex.NambaSchool.MainDAoImpl;

import com.solledex.NambaSchool.MAIN.AcademicClass;
import com.solledex.NambaSchool.MainDao.AcademicClassDao;
import com.solledex.NambaSchool.MainRepository.AcademicClassRepository;

import java.util.List;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Repository;

@Repository
@RequiredArgsConstructor
public class AcademicClassDaoImpl implements AcademicClassDao {

    private final AcademicClassRepository academicClassRepository;
    @Override
    public AcademicClass saveAcademicClass(AcademicClass academicClass) {
        // Returns the managed instance with its generated id filled in. Callers should keep the
        // returned object rather than the argument.
        return academicClassRepository.save(academicClass);
    }

    @Override
    public Optional<AcademicClass> findById(Long academicClassId) {
        // Gives an empty Optional when no row has this id. Spring Data rejects a null id with an
        // IllegalArgumentException.
        return academicClassRepository.findById(academicClassId);
    }

    @Override
    public void delete(AcademicClass academicClass) {
        academicClassRepository.delete(academicClass);
    }

    @Override
    public List<AcademicClass> findAll() {
        // Loads every row with no paging, so the list grows with the table.
        return academicClassRepository.findAll();
    }

}
