/*
 * Manages the records that bind a class to a section within an academic year, with an optional
 * class teacher and a freeze flag. Create and update methods look up each referenced year, class,
 * section and teacher through its repository before building assignment rows, and they report
 * failures as error responses instead of throwing. Read methods turn assignments into DTOs that
 * include the ordered student list and whether attendance exists for today. The teacher queries
 * merge class-teacher rows with timetable rows to show which classes and subjects a teacher
 * handles and which students those classes hold.
 */
package com.solledex.NambaSchool.MainService;

import com.solledex.NambaSchool.ClassEntity.ClassEntity;
import com.solledex.NambaSchool.ClassEntity.ClassEntityRepository;
import com.solledex.NambaSchool.HomeWork.HomeworkRepository;
import com.solledex.NambaSchool.Main.AcademicClassAssignment;
import com.solledex.NambaSchool.Main.StudentClassAssignment;
import com.solledex.NambaSchool.MainDto.AcademicClassDTO;
import com.solledex.NambaSchool.MainDto.AcademicClassSectionDTO;
import com.solledex.NambaSchool.MainDto.StudentClassAssignmentDTO;
import com.solledex.NambaSchool.MainRepository.AcademicClassAssignmentRepository;
import com.solledex.NambaSchool.MainRepository.StudentClassAssignmentRepository;
import com.solledex.NambaSchool.academics.AcademicYear;
import com.solledex.NambaSchool.academics.AcademicYearRepository;
import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;
import com.solledex.NambaSchool.attendance.StudentAttendanceRepository;
import com.solledex.NambaSchool.sections.Sections;
import com.solledex.NambaSchool.sections.SectionsDto;
import com.solledex.NambaSchool.sections.SectionsRepository;
import com.solledex.NambaSchool.subjects.Subject;
import com.solledex.NambaSchool.subjects.SubjectDto;
import com.solledex.NambaSchool.subjects.SubjectRepository;
import com.solledex.NambaSchool.teacher.ClassAssignmentDTO;
import com.solledex.NambaSchool.teacher.StudentClassDTO;
import com.solledex.NambaSchool.teacher.TeacherAcademicClassDTO;
import com.solledex.NambaSchool.teacher.TeacherModel;
import com.solledex.NambaSchool.teacher.TeacherRepository;
import com.solledex.NambaSchool.teacher.TeacherStudentsResponseDTO;
import com.solledex.NambaSchool.timetablesasignment.ClassTimetableAssignment;
import com.solledex.NambaSchool.timetablesasignment.ClassTimetableAssignmentRepository;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Lombok generates a constructor for the final fields, and Spring injects the repositories through
 * it, so each one must be an available bean when the service is created.
 */
@Service
@RequiredArgsConstructor
public class AcademicClassAssignmentServiceImpl implements AcademicClassAssignmentService {


    private final AcademicYearRepository academicYearRepo;
    private final ClassEntityRepository classRepo;
    private final SectionsRepository sectionsRepo;
    private final TeacherRepository teacherRepo;
    private final AcademicClassAssignmentRepository academicClassRepo;
    private final StudentClassAssignmentRepository studentClassAssignmentRepository;
    /**
     * Used only to refuse removing a section that homework already refers to.
     */
    private final HomeworkRepository homeworkRepo;
    /**
     * Supplies the timetable rows that link a teacher to classes as a subject teacher.
     */
    private final ClassTimetableAssignmentRepository timetableRepo;
    private final SubjectRepository subjectRepo;
    /**
     * Consulted with today's date each time an assignment is mapped to a DTO.
     */
    private final StudentAttendanceRepository studentAttendanceRepository;

    /**
     * Builds one assignment per requested section id, all sharing the same year, class and
     * optional teacher, and saves them in one batch. Every lookup runs before the save, so a
     * missing section ends the call with nothing written; for sections [4, 7], two rows are
     * created. The freeze flag is not set here, and the success response carries null as its data.
     */
    @Override
    public ApplicationResponse<Long> createAcademicClass(AcademicClassDTO dto) {
        try {
            // 1. Validate Academic Year
            AcademicYear year = academicYearRepo.findById(dto.getAcademicYearId())
                    .orElseThrow(() -> new RuntimeException("Academic Year not found"));

            // 2. Validate Class Entity
            ClassEntity classEntity = classRepo.findById(dto.getClassEntityId())
                    .orElseThrow(() -> new RuntimeException("Class not found"));

            // 3. Validate Class Teacher (optional)
            TeacherModel teacher = null;
            // A null teacher id is allowed and leaves the class teacher empty, whereas an id that
            // matches no teacher fails the whole request.
            if (dto.getClassTeacherId() != null) {
                teacher = teacherRepo.findById(dto.getClassTeacherId())
                        .orElseThrow(() -> new RuntimeException("Class Teacher not found"));
            }

            // 4. Loop through section IDs and create AcademicClassAssignment
            List<AcademicClassAssignment> assignments = new ArrayList<>();

            // A null section list throws here and is reported through the catch; an empty list
            // saves nothing and still reports success.
            for (Long sectionId : dto.getSectionIds()) {
                Sections section = sectionsRepo.findById(sectionId)
                        .orElseThrow(() -> new RuntimeException("Section not found: " + sectionId));

                AcademicClassAssignment aca = AcademicClassAssignment.builder()
                        .academicYear(year)
                        .classEntity(classEntity)
                        .section(section)
                        .classTeacher(teacher)
                        .build();

                assignments.add(aca);
            }
            // 5. Save all
            academicClassRepo.saveAll(assignments);

            return ApplicationResponse.success("Academic classes created",null);

        } catch (Exception e) {
            // Any exception, including the not-found ones above, becomes an error response whose
            // text carries the exception message.
            return ApplicationResponse.error("Failed to create academic classes: " + e.getMessage());
        }
    }

    /**
     * Replaces the class teacher on one existing assignment. Passing no teacher id clears the
     * current teacher rather than leaving it unchanged.
     */
    @Override
    public ApplicationResponse<String> updateTeacherAcademicClass(AcademicClassDTO dto) {
        try {
            AcademicClassAssignment classAssignment = academicClassRepo.findById(dto.getId())
                    .orElseThrow(() -> new RuntimeException("Academic class assignment not found"));
            TeacherModel teacher = null;

            if (dto.getClassTeacherId() != null) {
                teacher = teacherRepo.findById(dto.getClassTeacherId())
                        .orElseThrow(() -> new RuntimeException("Class Teacher not found or deleted"));
            }

            classAssignment.setClassTeacher(teacher);
            academicClassRepo.save(classAssignment);

            return ApplicationResponse.success("Teacher Assigned","ok");

        } catch (Exception e) {
            return ApplicationResponse.error("Failed to update teacher: " + e.getMessage());
        }
    }


    /**
     * Freezing and unfreezing work differently. A true flag freezes only the assignment named by
     * id, while false or null unfreezes every section of the same class in the same academic year.
     * For example, with sections A, B and C frozen, unfreezing through B's id clears all three,
     * but freezing through A again freezes only A.
     */
    @Override
    @Transactional
    public ApplicationResponse<String> updateFreeze(AcademicClassDTO dto) {
        try {
            // 1. Fetch the base record
            AcademicClassAssignment aca = academicClassRepo.findById(dto.getId())
                    .orElseThrow(() -> new RuntimeException("Academic class assignment not found"));

            // 2. Check intention
            if (Boolean.TRUE.equals(dto.getIsFreezed())) {
                // FREEZE: Only the specific section clicked
                aca.setIsFreezed(true);
                academicClassRepo.save(aca);
                return ApplicationResponse.success("Freezed successfully", "OK");
            } else {
                // UNFREEZE: Fetch ALL sections for this class in the same academic year
                Long classId = aca.getClassEntity().getId();
                Long academicYearId = aca.getAcademicYear().getId();

                List<AcademicClassAssignment> assignments =
                        academicClassRepo.findByClassEntityIdAndAcademicYearId(classId, academicYearId);

                // Set all to false
                assignments.forEach(a -> a.setIsFreezed(false));

                // Save the full list back to DB
                academicClassRepo.saveAll(assignments);
                return ApplicationResponse.success("All sections unfreezed successfully", "OK");
            }

        } catch (Exception e) {
            // Unlike the other update methods, this error text does not include the exception
            // message.
            return ApplicationResponse.error("Failed to update academic classes");
        }
    }


    /**
     * Reconciles the stored sections of one class in one year with the requested set. Sections
     * missing from storage are created, sections no longer requested are deleted, and sections in
     * both are left as they are, keeping their teacher and freeze flag. With stored sections {1,
     * 2} and a request of {2, 3}, section 3 is added and section 1 is removed unless homework uses
     * it.
     */
    @Override
    @Transactional
    public ApplicationResponse<String> updateAcademicClass(AcademicClassDTO dto) {
        try {
            // 1. Validate Master Data
            AcademicYear year = academicYearRepo.findById(dto.getAcademicYearId())
                    .orElseThrow(() -> new RuntimeException("Academic Year not found"));
            ClassEntity classEntity = classRepo.findById(dto.getClassEntityId())
                    .orElseThrow(() -> new RuntimeException("Class not found"));

            // 2. Existing Mapping Lookup
            List<AcademicClassAssignment> existingAssignments =
                    academicClassRepo.findByAcademicYearAndClassEntity(year, classEntity);
            // The map is keyed by section id. If two stored rows share a section, toMap throws
            // IllegalStateException, and the catch turns it into an error response.
            Map<Long, AcademicClassAssignment> existingMap = existingAssignments.stream()
                    .collect(Collectors.toMap(a -> a.getSection().getId(), a -> a));

            // 3. Prepare Lists for Batch Processing
            Set<Long> newSectionIds = new HashSet<>(dto.getSectionIds());
            List<AcademicClassAssignment> toSave = new ArrayList<>();
            List<AcademicClassAssignment> toDelete = new ArrayList<>();

            // A. Identify New Assignments (Create)
            for (Long sectionId : newSectionIds) {
                // The request ids sit in a HashSet, so duplicates collapse and each new section is
                // created once. The creation order follows the set, not the request.
                if (!existingMap.containsKey(sectionId)) {
                    Sections section = sectionsRepo.findById(sectionId)
                            .orElseThrow(() -> new RuntimeException("Section not found: " + sectionId));

                    // New rows take the request's freeze flag but no class teacher, while rows
                    // that are kept retain their own values.
                    AcademicClassAssignment newAssignment = AcademicClassAssignment.builder()
                            .academicYear(year)
                            .classEntity(classEntity)
                            .isFreezed(dto.getIsFreezed()) // Applies current freeze setting to new items
                            .section(section)
                            .build();
                    toSave.add(newAssignment);
                }
            }

            // B. Identify Removed Assignments (Delete/Safety Check)
            for (AcademicClassAssignment existing : existingAssignments) {
                Long sectionId = existing.getSection().getId();

                // Every removed section is checked before anything is written, so a single section
                // in use by homework cancels the whole update, including the additions.
                if (!newSectionIds.contains(sectionId)) {
                    // PROACTIVE CHECK: Check if this specific section is used in Homework
                    boolean isUsed = homeworkRepo.existsByAcademicClass(existing);

                    if (isUsed) {
                        // FAIL FAST: Return specific error before anything is saved or deleted
                        return ApplicationResponse.error(
                                "Cannot remove section '" + existing.getSection().getSectionName() +
                                        "' because it is already used in homework"
                        );
                    }
                    toDelete.add(existing);
                }
            }

            // 4. Perform Batch Operations Only if Validation Passes
            if (!toSave.isEmpty()) {
                // Saves and deletes run only after both loops finish, which is what lets the
                // homework check stop the call with the database untouched.
                academicClassRepo.saveAll(toSave);
            }

            if (!toDelete.isEmpty()) {
                academicClassRepo.deleteAll(toDelete);
            }

            return ApplicationResponse.success("Academic classes updated successfully", "OK");

        } catch (Exception e) {
            return ApplicationResponse.error("Failed to update academic classes: " + e.getMessage());
        }
    }

    /**
     * Returns whatever findAllActiveAcademicClasses selects, each row mapped through mapToDto, so
     * every row costs one student query and one attendance query.
     */
    @Override
    public ApplicationResponse<List<AcademicClassDTO>> getAllAcademicClasses() {

        List<AcademicClassAssignment> assignments =
                academicClassRepo.findAllActiveAcademicClasses();

        List<AcademicClassDTO> list = assignments.stream()
                .map(this::mapToDto)
                .collect(Collectors.toList());

        return ApplicationResponse.success("Fetched existing class assignments", list);
    }

    /**
     * Looks up one assignment and maps it with mapToDto. An unknown id gives an error response
     * instead of an exception.
     */
    @Override
    public ApplicationResponse<AcademicClassDTO> getAcademicClassById(Long id) {
        return academicClassRepo.findById(id)
                .map(c -> ApplicationResponse.success("Found", mapToDto(c)))
                .orElseGet(() -> ApplicationResponse.error("Not found"));
    }

    /**
     * Deletes by id with no try block, so any exception from the repository reaches the caller
     * rather than becoming an error response.
     */
    @Override
    public ApplicationResponse<String> deleteAcademicClass(Long id) {
        academicClassRepo.deleteById(id);
        return ApplicationResponse.success("Deleted", "OK");
    }
    /**
     * Builds the full DTO for one assignment. It lists the students ordered by position, joins
     * each student's first and last name with a space, and sets attendanceMarked to true when any
     * attendance record exists for the assignment on the current date. It leaves isFreezed unset,
     * which is its only difference from mapToAcademicDto.
     */
    private AcademicClassDTO mapToDto(AcademicClassAssignment aca) {

        List<StudentClassAssignment> students =
                studentClassAssignmentRepository
                        .findByAcademicClassAssignmentIdOrderByPositionAsc(aca.getId());

        List<StudentClassAssignmentDTO> studentDTOs = students.stream()
                .map(s -> StudentClassAssignmentDTO.builder()
                        .id(s.getId())
                        .studentId(s.getStudent().getId())
                        .studentName(s.getStudent().getFirstName() + " " + s.getStudent().getLastName())
                        .position(s.getPosition())
                        .rollNumber(s.getRollNumber())
                        .build())
                .collect(Collectors.toList());
        // LocalDate.now() uses the JVM's default time zone, so near midnight the day being checked
        // depends on where the server runs.
        boolean marked =
                studentAttendanceRepository.existsByAcademicClassAssignmentIdAndDate(
                        aca.getId(), LocalDate.now()
                );
        // Teacher id and teacher name fall back to null when no class teacher is set, and the name
        // holds only the first name.
        return AcademicClassDTO.builder()
                .id(aca.getId())
                .academicYearId(aca.getAcademicYear().getId())
                .classEntityId(aca.getClassEntity().getId())
                .sectionId(aca.getSection().getId())
                .classTeacherId(aca.getClassTeacher() != null ? aca.getClassTeacher().getId() : null)
                .academicYearName(aca.getAcademicYear().getName())
                .className(aca.getClassEntity().getClassName())
                .sectionName(aca.getSection().getSectionName())
                .classTeacherName(aca.getClassTeacher() != null ? aca.getClassTeacher().getFirstName(): null)
                .studentClassAssignmentDTOs(studentDTOs)
                .attendanceMarked(marked)
                .build();
    }

    /**
     * Lists every assignment of one academic year through mapToAcademicDto, so each item includes
     * the freeze flag.
     */
    @Override
    public ApplicationResponse<List<AcademicClassDTO>> findAcademic(Long academicYearId) {
        List<AcademicClassAssignment> assignments = academicClassRepo.findByAcademicYearId(academicYearId);

        List<AcademicClassDTO> list = assignments.stream()
                .map(this::mapToAcademicDto)
                .collect(Collectors.toList());

        return ApplicationResponse.success("Fetched existing class assignments", list);
    }

    /**
     * Groups the sections of one class in one year under a single parent object and returns it as
     * a one-element list. When the class has no sections that year, it returns an empty list.
     */
    @Override
    public ApplicationResponse<List<AcademicClassSectionDTO>> findSectionWithClass(Long academicYearId, Long classEntityId) {

        // 1. Fetch data
        List<AcademicClassAssignment> assignments =
                academicClassRepo.findByClassEntityIdAndAcademicYearId(classEntityId, academicYearId);

        if (assignments.isEmpty()) {
            return ApplicationResponse.success("No sections found", List.of());
        }

        // 2. Map the List of Sections
        List<SectionsDto> sectionList = assignments.stream()
                .map(aca -> SectionsDto.builder()
                        .id(aca.getSection().getId())
                        .sectionName(aca.getSection().getSectionName())
                        .academicClassId(aca.getId())
                        .classTeacherId(aca.getClassTeacher() != null ? aca.getClassTeacher().getId() : null)
                        .build())
                .collect(Collectors.toList());

        // 3. Wrap everything into ONE AcademicClassSectionDTO object
        // Note: We take the ID from the first entry as a reference for the parent group
        AcademicClassSectionDTO response = AcademicClassSectionDTO.builder()
                .id(assignments.get(0).getId())
                .academicYearId(academicYearId)
                .classEntityId(classEntityId)
                .sectionIds(sectionList) // List<SectionsDto>
                .build();

        // 4. Return the list containing that one parent object
        return ApplicationResponse.success("Sections fetched successfully", List.of(response));
    }

    /**
     * Performs the same mapping as mapToDto plus the freeze flag, so changes to the shared fields
     * have to be made in both methods to keep the two outputs alike.
     */
    private AcademicClassDTO mapToAcademicDto(AcademicClassAssignment aca) {

        List<StudentClassAssignment> students =
                studentClassAssignmentRepository
                        .findByAcademicClassAssignmentIdOrderByPositionAsc(aca.getId());

        List<StudentClassAssignmentDTO> studentDTOs = students.stream()
                .map(s -> StudentClassAssignmentDTO.builder()
                        .id(s.getId())
                        .studentId(s.getStudent().getId())
                        .studentName(s.getStudent().getFirstName() + " " + s.getStudent().getLastName())
                        .position(s.getPosition())
                        .rollNumber(s.getRollNumber())
                        .build())
                .collect(Collectors.toList());
        boolean marked =
                studentAttendanceRepository.existsByAcademicClassAssignmentIdAndDate(
                        aca.getId(), LocalDate.now()
                );
        return AcademicClassDTO.builder()
                .id(aca.getId())
                .academicYearId(aca.getAcademicYear().getId())
                .classEntityId(aca.getClassEntity().getId())
                .sectionId(aca.getSection().getId())
                .classTeacherId(aca.getClassTeacher() != null ? aca.getClassTeacher().getId() : null)
                .isFreezed(aca.getIsFreezed())
                .academicYearName(aca.getAcademicYear().getName())
                .className(aca.getClassEntity().getClassName())
                .sectionName(aca.getSection().getSectionName())
                .classTeacherName(aca.getClassTeacher() != null ? aca.getClassTeacher().getFirstName(): null)
                .studentClassAssignmentDTOs(studentDTOs)
                .attendanceMarked(marked)
                .build();
    }

    /**
     * Gathers two views of one teacher: the assignments where they are class teacher, with no
     * subjects attached, and the assignments they teach through the timetable, each with the
     * subjects taught there. A class can appear in both lists. Timetable rows without a class or a
     * subject are skipped.
     */
    @Override
    @Transactional(readOnly = true)
    public ApplicationResponse<TeacherAcademicClassDTO> getTeacherAcademicClasses(Long teacherId) {

        if (teacherId == null)
            return ApplicationResponse.error("Teacher id is required");

        TeacherModel teacher = teacherRepo.findById(teacherId).orElse(null);
        if (teacher == null)
            return ApplicationResponse.error("Teacher not found");

        // --- A. Fetch Assignments ---
        // Class Teacher Assignments (Level B)
        List<AcademicClassAssignment> classTeacherAssignments =
                academicClassRepo.findByClassTeacher_Id(teacherId);

        // Timetable Records for this teacher
        List<ClassTimetableAssignment> teacherTimetableAssignments = timetableRepo.findByTeacherId(teacherId);

        // --- B. Group Subjects by Class Assignment (Link Level C to Level B) ---
        Map<AcademicClassAssignment, Set<Long>> classToSubjectIdsMap = new HashMap<>();
        // The assignment entity is the map key, so rows merge according to that entity's equals
        // and hashCode. Repeated rows for the same class and subject collapse into one subject id
        // in the set; for example, three periods of one subject in one section give a single
        // entry.
        for (ClassTimetableAssignment cta : teacherTimetableAssignments) {
            if (cta.getAcademicClassAssignment() != null && cta.getSubjectId() != null) {
                classToSubjectIdsMap
                        .computeIfAbsent(cta.getAcademicClassAssignment(), k -> new HashSet<>())
                        .add(cta.getSubjectId());
            }
        }

        // --- C. Batch Fetch Subject Metadata ---
        Set<Long> allSubjectIds = teacherTimetableAssignments.stream()
                .map(ClassTimetableAssignment::getSubjectId)
                .filter(Objects::nonNull)
                .collect(Collectors.toSet());

        // All subject ids are fetched in one query rather than one query per class. Ids that the
        // repository does not return are dropped when the DTOs are built.
        Map<Long, Subject> subjectMap = new HashMap<>();
        if (!allSubjectIds.isEmpty()) {
            subjectRepo.findAllById(allSubjectIds)
                    .forEach(sub -> subjectMap.put(sub.getId(), sub));
        }

        // --- D. Build Level C: Subject Handling Assignments ---
        List<ClassAssignmentDTO> subjectHandlingDTOs = new ArrayList<>();
        // HashMap iteration order is not defined, so the order of the subject-handling entries may
        // differ between calls.
        for (Map.Entry<AcademicClassAssignment, Set<Long>> entry : classToSubjectIdsMap.entrySet()) {
            AcademicClassAssignment aca = entry.getKey();
            Set<Long> subIds = entry.getValue();

            // Map subjects list
            List<SubjectDto> subjectsList = subIds.stream()
                    .map(subId -> {
                        Subject ms = subjectMap.get(subId);
                        if (ms == null) return null;
                        return SubjectDto.builder()
                                .id(ms.getId())
                                .subjectName(ms.getSubjectName())
                                .subjectcode(ms.getSubjectcode())
                                .build();
                    })
                    .filter(Objects::nonNull)
                    .toList();

            // Map to DTO and inject Subjects
            ClassAssignmentDTO classDto = mapClass(aca);
            if (classDto != null) {
                classDto.setSubjects(subjectsList);
                subjectHandlingDTOs.add(classDto);
            }
        }

        // --- E. Final Response Assembly ---
        TeacherAcademicClassDTO response = TeacherAcademicClassDTO.builder()
                .teacherId(teacher.getId())
                .teacherName(teacher.getFirstName())
                // Class Teacher Assignments (Level B, no subjects set)
                .classTeacherAssignments(
                        classTeacherAssignments.stream()
                                .map(this::mapClass)
                                .toList()
                )
                // Subject Handling Assignments (Level C with subjects populated)
                .subjectHandlingAssignments(subjectHandlingDTOs)
                .build();

        return ApplicationResponse.success(
                "Teacher classes fetched successfully",
                response
        );
    }

    /**
     * Tolerates nulls: a missing class, section or year leaves the matching fields null rather
     * than throwing. Subjects are left for the caller to fill in.
     */
    private ClassAssignmentDTO mapClass(AcademicClassAssignment aca) {
        if (aca == null) return null;

        return ClassAssignmentDTO.builder()
                .academicClassAssignmentId(aca.getId())
                .classId(aca.getClassEntity() != null ? aca.getClassEntity().getId() : null)
                .className(aca.getClassEntity() != null ? aca.getClassEntity().getClassName() : null)
                .sectionId(aca.getSection() != null ? aca.getSection().getId() : null)
                .sectionName(aca.getSection() != null ? aca.getSection().getSectionName() : null)
                .academicYear(aca.getAcademicYear() != null ? aca.getAcademicYear().getName() : null)
                .build();
    }

    /**
     * Lists the student assignments of every class the teacher is linked to, either as class
     * teacher or through the timetable. Class ids are de-duplicated so that a class reached both
     * ways is queried once; if the teacher is class teacher of 10 and subject teacher of 10 and
     * 12, the query uses [10, 12]. Each student entry carries only the student's first name.
     */
    @Override
    @Transactional(readOnly = true)
    public ApplicationResponse<?> getTeacherStudents(Long teacherId) {

        TeacherModel teacher = teacherRepo.findById(teacherId)
                .orElse(null);
        if (teacher == null)
            return ApplicationResponse.error("Teacher not found");

        // 1. Get class ids
        List<Long> academicIds = new ArrayList<>();

        // Class Teacher classes
        academicIds.addAll(
                academicClassRepo.findByClassTeacher_Id(teacherId)
                        .stream()
                        .map(AcademicClassAssignment::getId)
                        .toList()
        );

        // Subject Teacher classes
        academicIds.addAll(
                timetableRepo.findSubjectClasses(teacherId)
                        .stream()
                        .map(AcademicClassAssignment::getId)
                        .toList()
        );

        // remove duplicates
        academicIds = academicIds.stream().distinct().toList();

        // With no classes, the response returns early with an empty list and skips the IN query.
        // This branch names the teacher by first name only, while the full branch uses first and
        // last name.
        if (academicIds.isEmpty()) {
            return ApplicationResponse.success(
                    "No students found",
                    TeacherStudentsResponseDTO.builder()
                            .teacherId(teacher.getId())
                            .teacherName(teacher.getFirstName())
                            .students(List.of())
                            .build()
            );
        }

        // 2. Get students
        List<StudentClassAssignment> students =
                studentClassAssignmentRepository
                        .findByAcademicClassAssignment_IdIn(academicIds);

        // 3. Response
        TeacherStudentsResponseDTO response =
                TeacherStudentsResponseDTO.builder()
                        .teacherId(teacher.getId())
                        .teacherName(teacher.getFirstName()+" "+teacher.getLastName())
                        .students(
                                students.stream()
                                        .map(s -> StudentClassDTO.builder()
                                                .studentId(s.getStudent().getId())
                                                .studentName(s.getStudent().getFirstName())
                                                .rollNumber(s.getRollNumber())
                                                .academicClassAssignmentId(
                                                        s.getAcademicClassAssignment().getId()
                                                )
                                                .classId(
                                                        s.getAcademicClassAssignment()
                                                                .getClassEntity().getId()
                                                )
                                                .className(
                                                        s.getAcademicClassAssignment()
                                                                .getClassEntity().getClassName()
                                                )
                                                .sectionId(
                                                        s.getAcademicClassAssignment()
                                                                .getSection().getId()
                                                )
                                                .sectionName(
                                                        s.getAcademicClassAssignment()
                                                                .getSection().getSectionName()
                                                )
                                                .build()
                                        )
                                        .toList()
                        )
                        .build();

        return ApplicationResponse.success(
                "Students fetched successfully",
                response
        );
    }



}
