/*
 * Converts between class entities, incoming create requests and outgoing DTOs, and applies partial
 * updates from a DTO onto a loaded entity. The service calls it on create, read and update.
 */
package com.solledex.NambaSchool.ClassEntity;

import com.solledex.NambaSchool.subjects.Subject;
import com.solledex.NambaSchool.subjects.SubjectDto;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
public class ClassEntityMapper {
    /**
     * Copies only the description and the active flag and leaves className unset, because the
     * request holds a list of names and the service sets one name on each entity it builds.
     */
    public ClassEntity mapRequestToEntity(ClassEntityRequest classEntityRequest) {
        ClassEntity classEntity = new ClassEntity();
        classEntity.setDescription(classEntityRequest.getDescription());
        classEntity.setIsActive(classEntityRequest.getIsActive());
        return classEntity;
    }

    /**
     * Partial update: a null DTO field leaves the entity's value unchanged, so a DTO carrying only
     * isActive=false deactivates the class without touching its name or description. Subjects are
     * not changed here.
     */
    public void updateRequestFromEntity(ClassEntity standards, ClassEntityDto dto) {
        if (dto.getClassName() != null) {
            standards.setClassName(dto.getClassName());
        }
        if (dto.getDescription() != null) {
            standards.setDescription(dto.getDescription());
        }
        if (dto.getIsActive() != null) {
            standards.setIsActive(dto.getIsActive());
        }
    }

    public ClassEntityDto mapEntityToDto(ClassEntity standards) {
        // Stays null rather than becoming an empty list when the entity has no subject collection,
        // so the DTO then carries null subjects.
        List<SubjectDto> subjectDtos = null;
        if (standards.getSubjects() != null) {
            subjectDtos = standards.getSubjects().stream()
                    .map(this::mapSubjectToDto)
                    .collect(Collectors.toList());
        }
        return ClassEntityDto.builder()
                .id(standards.getId())
                .className(standards.getClassName())
                .description(standards.getDescription())
                .subjects(subjectDtos)
                .isActive(standards.getIsActive())
                .build();
    }
    /**
     * Carries only the id, code and name of each subject into the DTO.
     */
    public SubjectDto mapSubjectToDto(Subject subject) {
        return SubjectDto.builder()
                .id(subject.getId())
                .subjectcode(subject.getSubjectcode())
                .subjectName(subject.getSubjectName()).build();
    }
}
