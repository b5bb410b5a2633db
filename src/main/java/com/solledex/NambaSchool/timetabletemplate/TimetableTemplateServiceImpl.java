/*
 * Implements template operations by converting between DTOs and TimetableTemplate entities and
 * persisting through the template repository. Create and update resolve the requested class ids to
 * class entities and set the template on each class as well as in the template's class list.
 * Delete first checks the assignment repository and clears the class links. Every result passes
 * through toDTO, which needs a non-null breaks list; both create and update supply one.
 */
package com.solledex.NambaSchool.timetabletemplate;

import com.solledex.NambaSchool.ClassEntity.ClassEntity;
import com.solledex.NambaSchool.ClassEntity.ClassEntityDto;
import com.solledex.NambaSchool.ClassEntity.ClassEntityRepository;
import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;
import com.solledex.NambaSchool.timetablesasignment.ClassTimetableAssignmentRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TimetableTemplateServiceImpl implements TimetableTemplateService {

    @Autowired
    private TimetableTemplateRepository repository;

    @Autowired
    private ClassTimetableAssignmentRepository assignmentRepository;

    @Autowired
    private ClassEntityRepository classRepository;


    // ✅ Create Template
    @Override
    public ApplicationResponse<TimetableTemplateDTO> createTemplate(TimetableTemplateDTO dto) {
        // toEntity resolves the class ids and links each class to the new, still unsaved template
        // before it is saved.
        TimetableTemplate template = toEntity(dto);
        TimetableTemplate saved = repository.save(template);
        return ApplicationResponse.success("Template created successfully", toDTO(saved));
    }


    @Override
    public ApplicationResponse<TimetableTemplateDTO> updateTemplate(Long id, TimetableTemplateDTO dto) {
        // A missing id throws a RuntimeException rather than returning an error response; unlike
        // deleteTemplate, nothing here catches it.
        TimetableTemplate existing = repository.findById(id)
                .orElseThrow(() -> new RuntimeException("Template not found with id: " + id));

        // Update basic fields
        existing.setTemplateName(dto.getTemplateName());
        // The days are copied into a new list, so a null workingDays in the request throws a
        // NullPointerException here and callers must send it.
        existing.setWorkingDays(new ArrayList<>(dto.getWorkingDays()));
        existing.setPeriodsPerDay(dto.getPeriodsPerDay());
        existing.setPeriodDuration(dto.getPeriodDuration());
        existing.setStartTime(dto.getStartTime());

        // Update breaks
        List<Break> breaks = dto.getBreaks() != null
                ? dto.getBreaks().stream()
                .map(b -> new Break(b.getLabel(), b.getAfterPeriod(), b.getDuration()))
                .collect(Collectors.toList())
                : new ArrayList<>();
        // Breaks are rebuilt from the request on every update, so an absent breaks list clears
        // them; the list is never null, which toDTO relies on.
        existing.setBreaks(breaks);

        // Update associated classes
        if (dto.getClassIds() != null) {
            // Clear old links
            if (existing.getClassEntities() != null) {
                // Old classes are unlinked first so that any left out of the new id list no longer
                // point at this template.
                existing.getClassEntities().forEach(c -> c.setTimetableTemplate(null));
            }

            // Set new links
            List<ClassEntity> newClasses = classRepository.findAllById(dto.getClassIds());
            newClasses.forEach(c -> c.setTimetableTemplate(existing)); // link each class back to the template
            // A null classIds skips this block and keeps the current classes, while an empty list
            // runs it and leaves none. Ids with no matching class are dropped, so classIds [4, 7]
            // with no class 7 stores only class 4.
            existing.setClassEntities(newClasses);
        }

        // Save template
        TimetableTemplate updated = repository.save(existing);
        return ApplicationResponse.success("Template updated successfully", toDTO(updated));
    }

    // ✅ Get Template by ID
    @Override
    public ApplicationResponse<TimetableTemplateDTO> getTemplateById(Long id) {
        TimetableTemplate template = repository.findById(id)
                .orElseThrow(() -> new RuntimeException("Template not found with id: " + id));
        return ApplicationResponse.success("Fetched template by ID", toDTO(template));
    }

    // ✅ Get All Templates
    @Override
    public ApplicationResponse<List<TimetableTemplateDTO>> getAllTemplates() {
        List<TimetableTemplate> templates = repository.findAll();
        // Each template is converted on its own; an empty table gives an empty list, still
        // reported as a success.
        List<TimetableTemplateDTO> dtos = templates.stream()
                .map(this::toDTO)
                .collect(Collectors.toList());
        return ApplicationResponse.success("Fetched all templates", dtos);
    }

    @Override
    public ApplicationResponse<Void> deleteTemplate(Long id) {
        try {
            // This lookup is inside the try, so a missing id becomes the generic error response
            // instead of propagating as it does in the get and update methods.
            TimetableTemplate template = repository.findById(id)
                    .orElseThrow(() -> new RuntimeException("Template not found with id: " + id));

            // ✅ Check if linked to any timetable assignment
            boolean assignmentExists = assignmentRepository.existsByTimetableTemplateId(id);
            // A template referenced by any class timetable assignment is not deleted; the check
            // uses only the id and runs before any class is touched.
            if (assignmentExists) {
                return ApplicationResponse.error(
                        "Cannot delete template because it is linked to Class Timetable Assignments."
                );
            }

            // Remove template link from classes
            if (template.getClassEntities() != null) {
                // Clearing the template on each class and saving before delete keeps classes from
                // referring to a removed template.
                for (ClassEntity classEntity : template.getClassEntities()) {
                    classEntity.setTimetableTemplate(null);
                }
            }

            // Save the unlinked state before deleting
            repository.save(template);

            // Delete now-safe template
            repository.delete(template);

            return ApplicationResponse.success("Template deleted successfully", null);
        } catch (Exception e) {
            // Every failure ends here, including the not-found case and persistence errors, and
            // the exception's message is not passed on.
            return ApplicationResponse.error("Error deleting template.");
        }
    }


    // ✅ Convert Entity → DTO
    private TimetableTemplateDTO toDTO(TimetableTemplate entity) {
        // Requires a non-null breaks list; a null class list maps to null in both classIds and
        // classEntityDtos rather than to empty lists.
        return TimetableTemplateDTO.builder()
                .id(entity.getId())
                .templateName(entity.getTemplateName())
                .workingDays(entity.getWorkingDays())
                .periodsPerDay(entity.getPeriodsPerDay())
                .periodDuration(entity.getPeriodDuration())
                .startTime(entity.getStartTime())
                .breaks(entity.getBreaks().stream()
                        .map(b -> TimetableTemplateDTO.BreakDTO.builder()
                                .label(b.getLabel())
                                .afterPeriod(b.getAfterPeriod())
                                .duration(b.getDuration())
                                .build())
                        .collect(Collectors.toList()))
                .classIds(
                        entity.getClassEntities() != null
                                ? entity.getClassEntities().stream()
                                .map(ClassEntity::getId)
                                .collect(Collectors.toList())
                                : null
                )
                .classEntityDtos(
                        entity.getClassEntities() != null
                                ? entity.getClassEntities().stream()
                                .map(c -> new ClassEntityDto(c.getId(), c.getClassName()))
                                .collect(Collectors.toList())
                                : null
                )
                .build();
    }

    // ✅ Convert DTO → Entity
    private TimetableTemplate toEntity(TimetableTemplateDTO dto) {
        // The request's id and classEntityDtos are ignored, so a new template is always built with
        // only classIds choosing its classes; workingDays is passed as is, not copied.
        TimetableTemplate template = TimetableTemplate.builder()
                .templateName(dto.getTemplateName())
                .workingDays(dto.getWorkingDays())
                .periodsPerDay(dto.getPeriodsPerDay())
                .periodDuration(dto.getPeriodDuration())
                .startTime(dto.getStartTime())
                .breaks(dto.getBreaks() != null
                        ? dto.getBreaks().stream()
                        .map(b -> new Break(b.getLabel(), b.getAfterPeriod(), b.getDuration()))
                        .collect(Collectors.toList())
                        : new ArrayList<>())
                .build();

        // Link ClassEntities if provided
        if (dto.getClassIds() != null && !dto.getClassIds().isEmpty()) {
            // A null or empty classIds leaves the class list as the builder produced it, and
            // findAllById returns nothing for unknown ids.
            List<ClassEntity> classes = classRepository.findAllById(dto.getClassIds());
            classes.forEach(c -> c.setTimetableTemplate(template)); // link each class back to the template
            template.setClassEntities(classes);
        }

        return template;
    }

    @Override
    public ApplicationResponse<TimetableTemplateDTO> getTemplateByClassId(Long classId) {
        // The match goes through the join on linked classes, so a class whose link was cleared by
        // update or delete gets the not-found exception.
        TimetableTemplate template = repository.findByClassId(classId)
                .orElseThrow(() -> new RuntimeException("Template not found for class id: " + classId));
        return ApplicationResponse.success("Template fetched successfully", toDTO(template));
    }

}
