/*
 * Manages roll number templates and applies them to students' class assignments. The create,
 * update and delete methods keep templates with a name and an academic year, and link each
 * template to classes by setting the class's template reference; a class already held by another
 * template is refused. The generation methods find the template linked to a class and year. They
 * walk the active students of each section in position order and write into each assignment either
 * a prefix plus a zero-padded counter or the student's admission number. Preview computes the same
 * values without saving, and every template response is built by mapToResponse.
 */
package com.solledex.NambaSchool.RollNo;

import com.solledex.NambaSchool.ClassEntity.ClassEntity;
import com.solledex.NambaSchool.ClassEntity.ClassEntityDto;
import com.solledex.NambaSchool.ClassEntity.ClassEntityRepository;
import com.solledex.NambaSchool.Main.AcademicClassAssignment;
import com.solledex.NambaSchool.Main.StudentClassAssignment;
import com.solledex.NambaSchool.MainRepository.AcademicClassAssignmentRepository;
import com.solledex.NambaSchool.MainRepository.StudentClassAssignmentRepository;
import com.solledex.NambaSchool.academics.AcademicYear;
import com.solledex.NambaSchool.academics.AcademicYearRepository;
import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import jakarta.transaction.Transactional;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

/**
 * Lombok builds a constructor taking the five final repositories, and Spring injects them through
 * it, so adding another final field adds a constructor parameter.
 */
@Service
@RequiredArgsConstructor
public class RollNumberTemplateServiceImpl implements RollNumberTemplateService {

    private final AcademicClassAssignmentRepository acaRepo;
    /**
     * Holds the StudentClassAssignment rows whose rollNumber the generation and manual-update
     * methods overwrite.
     */
    private final StudentClassAssignmentRepository studentRepo;
    private final RollNumberTemplateRepository templateRepository;
    private final AcademicYearRepository academicYearRepository;
    private final ClassEntityRepository classRepository;

    // ---------------------------------------------------------------
    //  CREATE
    // ---------------------------------------------------------------
    @Override
    public ApplicationResponse<RollNumberTemplateResponseDTO> createTemplate(
            RollNumberTemplateRequestDTO request) {
        // A duplicate name comes back as an error response, but a missing academic year below
        // throws a RuntimeException that this method does not catch.
        if (templateRepository.existsByTemplateName(request.getTemplateName())) {
            return ApplicationResponse.error("Template already exists");
        }
        AcademicYear year = academicYearRepository.findById(request.getAcademicYearId())
                .orElseThrow(() -> new RuntimeException("Academic year not found"));

        RollNumberTemplate template = RollNumberTemplate.builder()
                .templateName(request.getTemplateName())
                .prefix(request.getPrefix())
                .startNumber(request.getStartNumber())
                .digits(request.getDigits())
                .isAdmissionNumber(request.getIsAdmissionNumber())
                .academicYear(year)
                .build();

        // ── Assign classes ───────────────────────────────────────────────────────
        if (request.getClassIds() != null && !request.getClassIds().isEmpty()) {
            // findAllById returns only classes that exist, so unknown ids are dropped silently;
            // ids [1, 2, 99] with no class 99 link just classes 1 and 2.
            List<ClassEntity> classes = classRepository.findAllById(request.getClassIds());

            // ✅ Check: any class already has a template?
            for (ClassEntity c : classes) {
                // Every class is checked before any is changed, so a conflict returns before the
                // template is set on any class or saved.
                if (c.getRollNumberTemplate() != null) {
                    return ApplicationResponse.error("Class '" + c.getClassName() + "' already has a roll number template");
                }
            }

            // ✅ Assign the new template to all provided classes
            classes.forEach(c -> c.setRollNumberTemplate(template));
            // Both sides of the link are set: each class points at the template, and the template
            // holds the class list that mapToResponse reads for classIds.
            template.setClassEntities(classes);
        }

        // The response is built from the same template instance that was passed to save.
        templateRepository.save(template);
        return ApplicationResponse.success(
                "Template created successfully",
                mapToResponse(template));
    }

    // ---------------------------------------------------------------
    //  UPDATE
    // ---------------------------------------------------------------
    @Override
    public ApplicationResponse<RollNumberTemplateResponseDTO> updateTemplate(
            Long id, RollNumberTemplateRequestDTO request) {

        // A missing template or academic year throws a RuntimeException here rather than returning
        // an error response.
        RollNumberTemplate template = templateRepository.findById(id)
                .orElseThrow(() -> new RuntimeException("Template not found"));

        AcademicYear year = academicYearRepository.findById(request.getAcademicYearId())
                .orElseThrow(() -> new RuntimeException("Academic year not found"));

        // Every field is overwritten from the request, so a null in the request becomes null on
        // the template; the generators then fall back to start 1, digits 1 and an empty prefix.
        template.setTemplateName(request.getTemplateName());
        template.setPrefix(request.getPrefix());
        template.setStartNumber(request.getStartNumber());
        template.setDigits(request.getDigits());
        template.setIsAdmissionNumber(request.getIsAdmissionNumber());
        template.setAcademicYear(year);

        // ── Update class assignments ─────────────────────────────────────────────
        if (request.getClassIds() != null) {
            // A null classIds skips this block and keeps the current links, while an empty list
            // reaches here and unlinks every class from this template.
            List<ClassEntity> newClasses = classRepository.findAllById(request.getClassIds());

            // ✅ Check: any other template already linked to these classes?
            for (ClassEntity c : newClasses) {
                // Classes already linked to this same template id pass, so resubmitting the
                // current class ids is allowed; only a link to a different template fails.
                if (c.getRollNumberTemplate() != null &&
                        !c.getRollNumberTemplate().getId().equals(id)) {
                    return ApplicationResponse.error("Class '" + c.getClassName() + "' already has another template");
                }
            }

            // ✅ Clear this template from previously linked classes
            if (template.getClassEntities() != null) {
                // Old links are cleared before new ones are set, so a class in both lists is first
                // nulled and then relinked; with the steps swapped such classes would end up with
                // no template.
                template.getClassEntities().forEach(c -> c.setRollNumberTemplate(null));
            }

            // ✅ Assign template to the new set of classes
            newClasses.forEach(c -> c.setRollNumberTemplate(template));

            // The template's list is replaced outright, so it now matches exactly the classes
            // found for the request ids.
            template.setClassEntities(newClasses);
        }

        templateRepository.save(template);
        return ApplicationResponse.success(
                "Template updated successfully",
                mapToResponse(template));
    }

    // ---------------------------------------------------------------
    //  DELETE
    // ---------------------------------------------------------------
    @Override
    public ApplicationResponse<Void> deleteTemplate(Long id) {
        try {
            // A missing template throws inside the try and is caught below, so it yields the same
            // "Error deleting template." response as any other failure.
            RollNumberTemplate template = templateRepository.findById(id)
                    .orElseThrow(() -> new RuntimeException("Template not found"));

            // ✅ Prevent deletion if template is assigned to any classes
            if (template.getClassEntities() != null && !template.getClassEntities().isEmpty()) {
                // A template still linked to any class is not deleted; its classes must be
                // unlinked first, for example by updating it with an empty classIds list.
                return ApplicationResponse.error(
                        "Cannot delete template because it is assigned to classes.");
            }

            templateRepository.delete(template);
            return ApplicationResponse.success("Template deleted successfully", null);
        } catch (Exception e) {
            return ApplicationResponse.error("Error deleting template.");
        }
    }

    // ---------------------------------------------------------------
    //  GET BY ID
    // ---------------------------------------------------------------
    @Override
    public ApplicationResponse<RollNumberTemplateResponseDTO> getTemplateById(Long id) {
        // An unknown id throws a RuntimeException instead of producing an error response.
        RollNumberTemplate template = templateRepository.findById(id)
                .orElseThrow(() -> new RuntimeException("Template not found"));

        return ApplicationResponse.success(
                "Template fetched successfully",
                mapToResponse(template));
    }

    // ---------------------------------------------------------------
    //  GET ALL
    // ---------------------------------------------------------------
    @Override
    public ApplicationResponse<List<RollNumberTemplateResponseDTO>> getAllTemplates() {
        // Each template goes through mapToResponse, which reads its academic year, so every
        // template listed must have one.
        List<RollNumberTemplateResponseDTO> list = templateRepository.findAll()
                .stream()
                .map(this::mapToResponse)
                .toList();

        return ApplicationResponse.success("All templates fetched", list);
    }

    // ---------------------------------------------------------------
    //  GET BY ACADEMIC YEAR
    // ---------------------------------------------------------------
    @Override
    public ApplicationResponse<List<RollNumberTemplateResponseDTO>> getByAcademicYear(
            Long academicYearId) {

        // A year with no templates gives a success response with an empty list.
        List<RollNumberTemplateResponseDTO> list = templateRepository.findByAcademicYearId(academicYearId)
                .stream()
                .map(this::mapToResponse)
                .toList();

        return ApplicationResponse.success("Templates fetched successfully", list);
    }

    // ---------------------------------------------------------------
    //  GET BY TEMPLATE NAME
    // ---------------------------------------------------------------
    @Override
    public ApplicationResponse<RollNumberTemplateResponseDTO> getByTemplateName(String templateName) {
        // The lookup returns a single Optional, relying on names being unique as createTemplate
        // checks; an unknown name throws.
        RollNumberTemplate template = templateRepository.findByTemplateName(templateName)
                .orElseThrow(() -> new RuntimeException("Template not found"));

        return ApplicationResponse.success(
                "Template fetched successfully",
                mapToResponse(template));
    }

    // ---------------------------------------------------------------
    //  🔹 GENERATE ROLL NUMBERS FOR A SPECIFIC CLASS (AutoGeneration logic)
    // ---------------------------------------------------------------
    @Override
    @Transactional
    public ApplicationResponse<String> generateRollNumbersForClass(Long academicYearId, Long classId) {
        // The helper is called on this instance rather than through the Spring proxy, so it runs
        // inside this method's transaction instead of starting its own.
        try {
            // Runs the class-wide generation and wraps any error in an ApplicationResponse
            generateRollNumbersWithClasses(academicYearId, classId);
            return ApplicationResponse.success("Roll numbers generated successfully for class", "SUCCESS");
        } catch (Exception e) {
            // Marking rollback-only discards sections already saved before the failure while still
            // returning an error response instead of rethrowing; if section B fails after section
            // A was saved, A's new roll numbers are undone too.
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            return ApplicationResponse.error("Error generating roll numbers: " + e.getMessage());
        }
    }

    // ---------------------------------------------------------------
    //  🔹 GENERATE ROLL NUMBERS FOR A SPECIFIC SECTION
    // ---------------------------------------------------------------
    @Override
    @Transactional
    public ApplicationResponse<String> generateRollNumbersForSection(Long acaId) {
        try {
            AcademicClassAssignment aca =
                    acaRepo.findById(acaId)
                            .orElseThrow(() -> new RuntimeException("Academic Class Assignment not found"));

            // The template is found by the section's academic year and class, so every section of
            // a class uses the template linked to that class.
            RollNumberTemplate template =
                    templateRepository
                            .findByAcademicYearIdAndClassEntities_Id(
                                    aca.getAcademicYear().getId(),
                                    aca.getClassEntity().getId()
                            )
                            .orElse(null);

            // With no template, the method returns before any student is read or changed.
            if (template == null) {
                String className = aca.getClassEntity() != null ? aca.getClassEntity().getClassName() : "";
                return ApplicationResponse.error("No roll number template found for Class '"
                        + className + "'. Please create a roll template for this class first.");
            }

            // Only active students are numbered, in ascending position, so inactive students keep
            // whatever roll number they already had.
            List<StudentClassAssignment> students =
                    studentRepo.findByAcademicClassAssignmentIdAndIsActiveTrueOrderByPositionAsc(acaId);

            // A null start number falls back to 1, so the first student is numbered 1.
            int counter = template.getStartNumber() != null
                    ? template.getStartNumber() : 1;

            for (StudentClassAssignment sca : students) {
                String rollNumber;

                // In admission mode the roll number is the admission number and the counter never
                // moves.
                if (Boolean.TRUE.equals(template.getIsAdmissionNumber())) {
                    String admissionNumber = sca.getStudent().getAdmissionNumber();
                    if (admissionNumber == null || admissionNumber.isBlank()) {
                        // One student without an admission number aborts the section: the
                        // exception is caught below and the rollback discards every roll number
                        // set in this run.
                        throw new RuntimeException("Admission number missing for student: " + sca.getStudent().getId());
                    }
                    rollNumber = admissionNumber;
                } else {
                    String prefix = template.getPrefix() != null
                            ? template.getPrefix() : "";

                    // Null, zero or negative digits fall back to 1, which means no zero padding.
                    int digits = template.getDigits() != null && template.getDigits() > 0
                            ? template.getDigits() : 1;

                    // Builds a pattern such as "%03d"; with prefix "A", digits 3 and start 1, the
                    // first three students get A001, A002 and A003, and a counter of 1000 gives
                    // A1000 because the width is a minimum, not a limit.
                    String number = String.format("%0" + digits + "d", counter);
                    rollNumber = prefix + number;
                    // The counter advances only in this branch, once per student in position
                    // order.
                    counter++;
                }
                // Update the entity in memory
                sca.setRollNumber(rollNumber);
            }
            // Save all updated students
            studentRepo.saveAll(students);
            return ApplicationResponse.success("Roll numbers generated successfully for section", "SUCCESS");
        } catch (Exception e) {
            // As in the class-wide method, rollback-only undoes the in-memory changes and the
            // saveAll while an error response is still returned.
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            return ApplicationResponse.error("Error generating section roll numbers: " + e.getMessage());
        }
    }

    // ---------------------------------------------------------------
    //  🔹 UPDATE STUDENT ROLL NUMBER (Manual Change)
    // ---------------------------------------------------------------
    @Override
    @Transactional
    public ApplicationResponse<String> updateStudentRollNumber(Long studentClassAssignmentId, String rollNumber) {
        try {
            // The value is stored as given, with no template or format applied, and the next
            // generation for the section overwrites it.
            StudentClassAssignment sca = studentRepo.findById(studentClassAssignmentId)
                    .orElseThrow(() -> new RuntimeException("Student class assignment not found"));

            sca.setRollNumber(rollNumber);
            studentRepo.save(sca);

            return ApplicationResponse.success("Student roll number updated successfully", rollNumber);
        } catch (Exception e) {
            // Unlike the generation methods, this path does not mark the transaction rollback-only
            // before returning the error.
            return ApplicationResponse.error("Failed to update roll number: " + e.getMessage());
        }
    }

    // ---------------------------------------------------------------
    //  🔹 PREVIEW ROLL NUMBERS FOR A SPECIFIC SECTION
    // ---------------------------------------------------------------
    @Override
    public ApplicationResponse<List<RollNumberPreviewResponse>> previewRollNumbers(Long acaId) {
        try {
            // There is no transaction and no save here: preview follows
            // generateRollNumbersForSection's numbering but writes nothing.
            AcademicClassAssignment aca = acaRepo.findById(acaId)
                    .orElseThrow(() -> new RuntimeException("Academic Class Assignment not found"));

            RollNumberTemplate template = templateRepository
                    .findByAcademicYearIdAndClassEntities_Id(aca.getAcademicYear().getId(), aca.getClassEntity().getId())
                    .orElse(null);

            if (template == null) {
                String className = aca.getClassEntity() != null ? aca.getClassEntity().getClassName() : "";
                return ApplicationResponse.error("No roll number template found for Class '"
                        + className + "'. Please create a roll template for this class first.");
            }

            List<StudentClassAssignment> students =
                    studentRepo.findByAcademicClassAssignmentIdAndIsActiveTrueOrderByPositionAsc(acaId);

            List<RollNumberPreviewResponse> list = new ArrayList<>();
            // Same start, prefix and digit fallbacks as generation, so for the same students and
            // template the preview matches what generation would assign.
            int counter = template.getStartNumber() != null ? template.getStartNumber() : 1;

            for (StudentClassAssignment sca : students) {
                String previewRoll = "";
                if (Boolean.TRUE.equals(template.getIsAdmissionNumber())) {
                    // Unlike generation, a missing admission number is not an error here; the
                    // preview shows whatever the student holds, which may be null or blank.
                    previewRoll = sca.getStudent() != null ? sca.getStudent().getAdmissionNumber() : "";
                } else {
                    String prefix = template.getPrefix() != null ? template.getPrefix() : "";
                    int digits = template.getDigits() != null && template.getDigits() > 0 ? template.getDigits() : 1;
                    String number = String.format("%0" + digits + "d", counter);
                    previewRoll = prefix + number;
                    counter++;
                }

                // The name is the first name plus a space and the last name; a missing last name
                // gives only the first name, and a missing first name leaves a leading space
                // before the last name.
                String name = sca.getStudent() != null
                        ? (sca.getStudent().getFirstName() != null ? sca.getStudent().getFirstName() : "") +
                          (sca.getStudent().getLastName() != null ? " " + sca.getStudent().getLastName() : "")
                        : "";

                // A row is added even when the assignment has no student, with a null studentId
                // and an empty name.
                list.add(RollNumberPreviewResponse.builder()
                        .studentId(sca.getStudent() != null ? sca.getStudent().getId() : null)
                        .studentName(name)
                        .position(sca.getPosition())
                        .previewRollNumber(previewRoll)
                        .build());
            }

            return ApplicationResponse.success("Preview loaded successfully", list);
        } catch (Exception e) {
            return ApplicationResponse.error("Error previewing roll numbers: " + e.getMessage());
        }
    }

    // ---------------------------------------------------------------
    //  AUTO GENERATION (Internal helper linked to ClassEntity)
    // ---------------------------------------------------------------
    @Transactional
    public void generateRollNumbersWithClasses(Long academicYearId, Long classId) {
        // 🔥 Find template directly from classId + yearId
        RollNumberTemplate template = templateRepository
                .findByAcademicYearIdAndClassEntities_Id(academicYearId, classId)
                .orElseThrow(() -> new RuntimeException(
                        "Roll template not available for class: " + classId));

        // ✅ If no template found, log and skip
        if (template == null) {
            System.err.println("⚠ Skipping roll number generation - no template found");
            return;
        }

        // 🔥 Get all ACA for this class
        List<AcademicClassAssignment> acaList =
                acaRepo.findByClassEntityIdAndAcademicYearId(classId, academicYearId);

        // An empty section list throws, and generateRollNumbersForClass reports it as "Error
        // generating roll numbers: No ACA found".
        if (acaList.isEmpty()) {
            throw new RuntimeException("No ACA found");
        }

        // Sections are numbered one after another in the order the repository returns them.
        for (AcademicClassAssignment aca : acaList) {

            Long acaId = aca.getId();

            List<StudentClassAssignment> students =
                    studentRepo.findByAcademicClassAssignmentIdAndIsActiveTrueOrderByPositionAsc(acaId);

            // The counter restarts for each section, so with start 1 and digits 3 two sections of
            // the class both begin at 001; numbers are unique only within a section.
            int counter = template.getStartNumber() != null
                    ? template.getStartNumber() : 1;

            // As in the section method, students are taken active-only in ascending position, so
            // rerunning with the same data assigns the same numbers.
            for (StudentClassAssignment sca : students) {

                String rollNumber;

                if (Boolean.TRUE.equals(template.getIsAdmissionNumber())) {
                    String admissionNumber = sca.getStudent().getAdmissionNumber();
                    if (admissionNumber == null || admissionNumber.isBlank()) {
                        // A missing admission number in any section stops the whole class run, and
                        // the caller rolls back sections already saved.
                        throw new RuntimeException("Admission number missing for student: " + sca.getStudent().getId());
                    }
                    rollNumber = admissionNumber;

                } else {

                    String prefix = template.getPrefix() != null
                            ? template.getPrefix() : "";

                    int digits = template.getDigits() != null && template.getDigits() > 0
                            ? template.getDigits() : 1;

                    // Same padding rule as the section method: prefix plus the counter zero-padded
                    // to at least digits characters.
                    String number = String.format("%0" + digits + "d", counter);

                    rollNumber = prefix + number;

                    counter++;
                }

                // The roll number is set in memory and saved with the rest of the section just
                // below.
                sca.setRollNumber(rollNumber);
            }

            // Saved section by section; sections handled before a failing one are rolled back by
            // generateRollNumbersForClass.
            studentRepo.saveAll(students);
        }
    }

    // ---------------------------------------------------------------
    //  MAPPER
    // ---------------------------------------------------------------
    private RollNumberTemplateResponseDTO mapToResponse(RollNumberTemplate template) {
        // The template must have an academic year, since both its id and name are read; classIds
        // and classEntityDtos are null when the class list is null, empty when it is empty, and
        // list the classes in the same order.
        return RollNumberTemplateResponseDTO.builder()
                .id(template.getId())
                .templateName(template.getTemplateName())
                .prefix(template.getPrefix())
                .startNumber(template.getStartNumber())
                .digits(template.getDigits())
                .academicYearId(template.getAcademicYear().getId())
                .academicYearName(template.getAcademicYear().getName())
                .isAdmissionNumber(template.getIsAdmissionNumber())
                .classIds(template.getClassEntities() != null
                        ? template.getClassEntities()
                        .stream()
                        .map(ClassEntity::getId)
                        .collect(Collectors.toList())
                        : null)
                .classEntityDtos(
                        template.getClassEntities() != null
                                ? template.getClassEntities()
                                .stream()
                                .map(c -> new ClassEntityDto(c.getId(), c.getClassName()))
                                .collect(Collectors.toList())
                                : null )
                .build();
    }
}
