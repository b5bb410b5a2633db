/*
 * Implements class create, read, update and delete on top of the class DAO, the mapper and the
 * subject DAO. Create checks every requested name before saving any, then saves one entity per
 * name with shared fields and subjects. Reads map entities to DTOs, and update applies a partial
 * DTO and may replace the subjects. Most methods turn any exception into an error
 * ApplicationResponse, while the flagged delete throws instead.
 */
package com.solledex.NambaSchool.ClassEntity;

import com.solledex.NambaSchool.MainRepository.AcademicClassAssignmentRepository;
import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;
import com.solledex.NambaSchool.schoolregistration.SchoolRegistrationRepository;
import com.solledex.NambaSchool.subjects.Subject;
import com.solledex.NambaSchool.subjects.SubjectDao;

import jakarta.persistence.EntityManager;
import jakarta.transaction.Transactional;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class ClassEntityServiceImpl implements ClassEntityService {
    private final ClassEntityDao classEntityDao;
    private final ClassEntityMapper classEntityMapper;
    private final SubjectDao subjectDao;
    private final SchoolRegistrationRepository schoolRegistrationRepository;
    private final AcademicClassAssignmentRepository academicClassRepo;
    /**
     * Field-injected, unlike the constructor-injected finals, and used only for the native cleanup
     * queries in the forced delete.
     */
    @Autowired
    private EntityManager entityManager;


    @Override
    public ApplicationResponse<List<ClassEntity>> createStandard(ClassEntityRequest classEntityRequest) {
        try {
            List<String> standRequest = classEntityRequest.getClassName();
            List<ClassEntity> classNames = new ArrayList<>();

            List<Subject> subjects = new ArrayList<>();
            // Without ids the list stays empty, so the created classes get no subjects.
            if (classEntityRequest.getSubjectids() != null && !classEntityRequest.getSubjectids().isEmpty()) {
                subjects = subjectDao.findAllById(classEntityRequest.getSubjectids());
            }

            // Validate every name before any standard is created
            Set<String> seen = new HashSet<>();
            // A null className list throws here, and the catch turns that into an error response.
            // Example: for ["X", "X"] the first "X" passes, but seen.add fails on the second, so
            // the error is returned before any save.
            for (String className : standRequest) {
                // Nothing is saved when any name in the list already exists or is repeated in it.
                Optional<ClassEntity> optional = classEntityDao.findByClassName(className);
                if (optional.isPresent() || !seen.add(className)) {
                    return ApplicationResponse.error("Standard '" + className + "' already exists");
                }
            }

            // Create standards for each name
            for (String className : standRequest) {
                ClassEntity classEntity = classEntityMapper.mapRequestToEntity(classEntityRequest);
                classEntity.setClassName(className);
                // The same subjects list object is set on every entity created in this call.
                classEntity.setSubjects(subjects);

                // Entities are saved one at a time. If a later save throws, an error response is
                // returned, and this code does not remove the entities already saved.
                ClassEntity savedEntity = classEntityDao.createStandard(classEntity);
                classNames.add(savedEntity);
            }

            return ApplicationResponse.success("Successfully created standards", classNames);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while creating standards: " + e.getMessage());
        }
    }


    @Override
    public ApplicationResponse<List<ClassEntityDto>> findAll() {
        try {
            List<ClassEntity> standards = classEntityDao.findAll();
            // An empty table is reported as an error, not as a success with an empty list.
            if (standards.isEmpty()) {
                return ApplicationResponse.error("Standards is not found");
            }
            List<ClassEntityDto> standardsDtos = standards.stream()
                    .map(classEntityMapper::mapEntityToDto)
                    .collect(Collectors.toList());
            return ApplicationResponse.success("Succefully findAll Standards", standardsDtos);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while findAll Standards" + e.getMessage());
        }
    }

    @Override
    public ApplicationResponse<ClassEntityDto> findById(Long id) {
        try {
            Optional<ClassEntity> optional = classEntityDao.findById(id);
            if (optional.isPresent()) {
                ClassEntityDto standardsDto = classEntityMapper.mapEntityToDto(optional.get());
                return ApplicationResponse.success("Succefully findAll Standards", standardsDto);
            }

            // An unknown id yields an error response rather than an exception.
            return ApplicationResponse.error("Subject is not found");
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while find By Standards id" + e.getMessage());
        }
    }

    @Override
    public ApplicationResponse<ClassEntity> updateById(ClassEntityDto standardsDto, Long id) {
        try {
            Optional<ClassEntity> optional = classEntityDao.findById(id);
            // get() throws NoSuchElementException for an unknown id, and the catch turns it into
            // an error response.
            ClassEntity subject = optional.get();
            classEntityMapper.updateRequestFromEntity(subject, standardsDto);
            // Null subjectids keeps the current subjects; a non-null list replaces them with the
            // subjects looked up for those ids.
            if (standardsDto.getSubjectids() != null) {
                subject.getSubjects().clear();
                List<Subject> subjects = subjectDao.findAllById(standardsDto.getSubjectids());
                subject.setSubjects(subjects);
            }
            // createStandard also serves here as the save for an existing entity.
            ClassEntity saveStandards = classEntityDao.createStandard(subject);
            return ApplicationResponse.success("Succefully update by Standards", saveStandards);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while update By Standards id" + e.getMessage());
        }
    }



    @Override
    public ApplicationResponse<ClassEntity> deleteById(Long id) {
        // Defaults to a plain delete, with no soft deactivation and no forced cleanup.
        return deleteById(id, false, false);
    }

    @Override
    @Transactional
    public ApplicationResponse<ClassEntity> deleteById(Long id, Boolean force, Boolean temp) {
        try {
            Optional<ClassEntity> existingClass = classEntityDao.findById(id);
            if (existingClass.isEmpty()) {
                return ApplicationResponse.error("Class not found with ID: " + id);
            }
            ClassEntity classEntity = existingClass.get();
            // temp is checked first, so temp=true with force=true only sets isActive to false and
            // keeps the row.
            if (temp != null && temp) {
                classEntity.setIsActive(false);
                classEntityDao.createStandard(classEntity);
                return ApplicationResponse.success("Class temporary deleted successfully", null);
            }
            if (force != null && force) {
                // FORCE DELETE - manually remove related records from join/reference tables
                entityManager.createNativeQuery("DELETE FROM class_subjects WHERE class_id = :id")
                        .setParameter("id", id)
                        .executeUpdate();

                entityManager.createNativeQuery("DELETE FROM academic_class_assignment WHERE class_id = :id")
                        .setParameter("id", id)
                        .executeUpdate();
                // Runs after both native deletes, so no class_subjects or
                // academic_class_assignment rows point at this id when the class row is removed.
                classEntityDao.deleteById(id);
                return ApplicationResponse.success("Class forcefully deleted permanently with linked assignments", null);
            }
            // Only academic assignments are checked here. If one exists, the exception below
            // passes through the first catch and is rethrown unchanged.
            boolean isAssigned = academicClassRepo.existsByClassEntity_Id(id);
            if (isAssigned) {
                throw new DataIntegrityViolationException("Cannot delete class because it is referenced in: academic_class_assignment");
            }
            classEntityDao.deleteById(id);
            return ApplicationResponse.success("Successfully deleted class with ID: " + id, null);

        } catch (DataIntegrityViolationException ex) {
            throw ex;
        } catch (Exception e) {
            // Any other failure is wrapped in a RuntimeException that keeps only the message, so
            // callers get an exception, not an error response.
            throw new RuntimeException("Error deleting class: " + e.getMessage());
        }
    }
}
