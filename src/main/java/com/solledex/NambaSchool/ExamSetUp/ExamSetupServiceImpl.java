/*
 * Manages exam setups, each of which ties one exam-list entry to a set of classes, plus subjects
 * with mark split-ups and grade bands. Creation and update first ask the repository for setups of
 * the same exam that share requested classes, and refuse with an error response naming the
 * clashing class ids. Reading converts an entity into the request DTO shape and adds a completion
 * percentage in steps of 25. Updating edits child collections in place, matching children by id,
 * and once student marks exist for a setup it refuses to change the number of split-ups for any
 * matched subject. Every public method catches any exception and returns it as an error response
 * instead of throwing.
 */
package com.solledex.NambaSchool.ExamSetUp;

import com.solledex.NambaSchool.ClassEntity.ClassEntity;
import com.solledex.NambaSchool.ClassEntity.ClassEntityMapper;
import com.solledex.NambaSchool.ClassEntity.ClassEntityRepository;
import com.solledex.NambaSchool.ExamList.ExamsList;
import com.solledex.NambaSchool.ExamList.ExamsListDto;
import com.solledex.NambaSchool.ExamList.ExamsListRepository;
import com.solledex.NambaSchool.ExamMarkEntry.StudentExamMarkRepository;
import com.solledex.NambaSchool.ExamSetUp.ExamSetupRequestDTO.ExamSubjectDTO;
import com.solledex.NambaSchool.ExamSetUp.ExamSetupRequestDTO.GradeSetupDTO;
import com.solledex.NambaSchool.ExamSetUp.ExamSetupRequestDTO.MarkSplitupDTO;
import com.solledex.NambaSchool.academics.AcademicYearRepository;
import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;
import com.solledex.NambaSchool.subjects.Subject;
import com.solledex.NambaSchool.subjects.SubjectRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

/**
 * Lombok generates a constructor taking every final field below, and Spring uses it to inject the
 * repositories and the mapper.
 */
@Service
@RequiredArgsConstructor
public class ExamSetupServiceImpl implements ExamSetupService {

    private final ExamSetupRepository examSetupRepository;
    /**
     * Resolves examlistid into the exam entity on create and update; an id with no match aborts
     * the call with an error response.
     */
    private final ExamsListRepository examsListRepository;
    /**
     * findAllById returns only the classes that exist, so unknown ids in a request are dropped
     * rather than rejected.
     */
    private final ClassEntityRepository classRepository;
    private final AcademicYearRepository academicYearRepo;
    private final ClassEntityMapper classEntityMapper;
    private final SubjectRepository subjectRepository;
    /**
     * Queried only in update, to decide whether student marks already exist for a setup, which
     * freezes its split-up structure.
     */
    private final StudentExamMarkRepository studentExamMarkRepository;

    /**
     * Only the exam and classes are set here; subjects and grades are not, so a new setup with an
     * existing exam and at least one existing class maps back with a completion of 50.
     */
    @Override
    public ApplicationResponse<Long> createExamSetup(ExamSetupRequestDTO dto) {
        try {
            // 🔴 1. CHECK DUPLICATE CLASS FOR SAME EXAM
            List<ExamSetup> existing = examSetupRepository.findExistingExamSetup(
                    dto.getExamlistid(),
                    dto.getClassIds()
            );

            // Any returned setup blocks creation. The stream below gathers, across all such
            // setups, the class ids that are also in the request, e.g. requested [1, 2] against a
            // setup holding [2, 3] reports [2].
            if (!existing.isEmpty()) {

                List<Long> duplicateClassIds = existing.stream()
                        .flatMap(es -> es.getApplicableClasses().stream())
                        .map(ClassEntity::getId)
                        .filter(dto.getClassIds()::contains)
                        .distinct()
                        .collect(Collectors.toList());

                return ApplicationResponse.error(
                        "Cannot create Exam Setup. Selected class(es) already have this exam assigned: "
                                + duplicateClassIds
                );
            }

            ExamSetup setup = new ExamSetup();

            // A missing exam id throws here, and the catch turns it into an error whose message
            // reads "Failed to create exam setup: Exam setup not found".
            ExamsList examsList = examsListRepository.findById(dto.getExamlistid())
                    .orElseThrow(() -> new RuntimeException("Exam setup not found"));
            setup.setExamsLists(examsList);


            List<ClassEntity> classes = classRepository.findAllById(dto.getClassIds());
            setup.setApplicableClasses(classes);

            // The id returned to the caller is read from setup after this save.
            examSetupRepository.save(setup);

            return ApplicationResponse.success(
                    "Exam setup created successfully",
                    setup.getId()
            );

        } catch (Exception e) {
            return ApplicationResponse.error(
                    "Failed to create exam setup: " + e.getMessage()
            );
        }
    }

    @Override
    public ApplicationResponse<String> deleteExamSetup(Long id) {
        try {
            // No existence check is made first; whatever the repository does for an unknown id
            // decides the outcome, and any exception becomes an error response.
            examSetupRepository.deleteById(id);
            return ApplicationResponse.success("Exam setup deleted successfully", "Deleted");
        } catch (Exception e) {
            return ApplicationResponse.error("Failed to delete exam setup: " + e.getMessage());
        }
    }


    @Override
    public ApplicationResponse<ExamSetupRequestDTO> getExamSetup(Long id) {
        try {
            ExamSetup setup = examSetupRepository.findById(id)
                    .orElseThrow(() -> new RuntimeException("Exam setup not found"));

            // Uses the same mapping as the list endpoint, so a single setup also carries its
            // completion percentage.
            ExamSetupRequestDTO dto = mapToDto(setup);
            return ApplicationResponse.success("Exam setup retrieved successfully", dto);
        } catch (Exception e) {
            return ApplicationResponse.error("Failed to get exam setup: " + e.getMessage());
        }
    }

    @Override
    public ApplicationResponse<List<ExamSetupRequestDTO>> getAllExamSetups(Long acaId) {
        try {
            // Loads every setup from the repository and maps each one, so the completion
            // percentage is computed per setup.
            List<ExamSetup> setups = examSetupRepository.findAll();

            List<ExamSetupRequestDTO> dtos = setups.stream()
                    .map(this::mapToDto)
                    .collect(Collectors.toList());

            return ApplicationResponse.success("All exam setups retrieved", dtos);

        } catch (Exception e) {
            return ApplicationResponse.error("Failed to get all exam setups: " + e.getMessage());
        }
    }

    /**
     * Each of the four parts, exam, classes, subjects and grades, adds 25 when present and
     * non-empty. For example, a setup with an exam and two classes but no subjects or grades
     * scores 50. Parts that are absent leave their DTO fields unset rather than empty.
     */
    private ExamSetupRequestDTO mapToDto(ExamSetup setup) {

        ExamSetupRequestDTO dto = new ExamSetupRequestDTO();
        dto.setId(setup.getId());
        int completion = 0;

        // ================= 1️⃣ EXAM =================
        ExamsList examsList = setup.getExamsLists();

        if (examsList != null) {
            completion += 25;

            dto.setExamlistid(examsList.getId());

            dto.setExamsListDto(
                    ExamsListDto.builder()
                            .id(examsList.getId())
                            .examName(examsList.getExamName())
                            .status(examsList.getStatus())
                            .build()
            );
        }

        // ================= 2️⃣ CLASSES =================
        if (setup.getApplicableClasses() != null && !setup.getApplicableClasses().isEmpty()) {
            completion += 25;

            dto.setClassEntityDtos(
                    setup.getApplicableClasses().stream()
                            .map(classEntityMapper::mapEntityToDto)
                            .collect(Collectors.toList())
            );

            // Class ids are filled in alongside the class DTOs, matching the classIds field that
            // create and update read.
            dto.setClassIds(
                    setup.getApplicableClasses().stream()
                            .map(ClassEntity::getId)
                            .collect(Collectors.toList())
            );
        }

        // ================= 3️⃣ SUBJECTS =================
        if (setup.getSubjects() != null && !setup.getSubjects().isEmpty()) {
            completion += 25;

            dto.setSubjects(setup.getSubjects().stream().map(s -> {

                ExamSubjectDTO subjectDTO = new ExamSubjectDTO();

                // This is the exam-subject row id, which update uses to match an entry to an
                // existing row; subjectId below is the separate master subject id.
                subjectDTO.setId(s.getId());

                // When an exam subject has no linked master subject, its id, name and code stay
                // unset.
                if (s.getSubject() != null) {
                    subjectDTO.setSubjectId(s.getSubject().getId());
                    subjectDTO.setSubjectName(s.getSubject().getSubjectName());
                    subjectDTO.setSubjectCode(s.getSubject().getSubjectcode());
                }

                subjectDTO.setTotalMarks(s.getTotalMarks());
                subjectDTO.setPassMarks(s.getPassMarks());

                if (s.getMarkSplitups() != null) {
                    subjectDTO.setSplitups(
                            s.getMarkSplitups().stream().map(ms -> {
                                MarkSplitupDTO msDto = new MarkSplitupDTO();
                                msDto.setId(ms.getId());
                                msDto.setType(ms.getType());
                                msDto.setMaxMarks(ms.getMaxMarks());
                                msDto.setPassMarks(ms.getPassMarks());
                                return msDto;
                            }).collect(Collectors.toList())
                    );
                } else {
                    // A null split-up collection is reported as an empty list, so clients always
                    // receive a list for each subject.
                    subjectDTO.setSplitups(new ArrayList<>());
                }

                return subjectDTO;

            }).collect(Collectors.toList()));
        }

        // ================= 4️⃣ GRADES =================
        if (setup.getGradeSetups() != null && !setup.getGradeSetups().isEmpty()) {
            completion += 25;

            dto.setGradeSetups(
                    setup.getGradeSetups().stream().map(g -> {

                        GradeSetupDTO grade = new GradeSetupDTO();

                        grade.setGrade(g.getGrade());
                        grade.setMinMarks(g.getMinMarks());
                        grade.setMaxMarks(g.getMaxMarks());

                        return grade;

                    }).collect(Collectors.toList())
            );
        }

        // ================= FINAL =================
        dto.setCompletionPercentage(completion);

        return dto;
    }

    /**
     * Applies the request to an existing setup in a fixed order: class clash check, exam, classes,
     * subjects, grades. Each check can return early, and the only explicit save comes after all of
     * them have passed.
     */
    @Override
    public ApplicationResponse<ExamSetup> updateExamSetup(Long id, ExamSetupRequestDTO dto) {

        try {

            ExamSetup existing = examSetupRepository.findById(id)
                    .orElseThrow(() -> new RuntimeException("Exam setup not found with ID: " + id));

            // A null or empty class list skips the clash check. A null list also leaves the
            // classes unchanged below, while an empty list clears them.
            if (dto.getClassIds() != null && !dto.getClassIds().isEmpty()) {

                List<ExamSetup> existingSetups = examSetupRepository.findExistingExamSetup(
                        dto.getExamlistid(), dto.getClassIds()
                );

                // The setup being edited is removed from the matches, so keeping its own classes
                // does not count as a clash.
                existingSetups.removeIf(e -> e.getId().equals(id));

                if (!existingSetups.isEmpty()) {

                    List<Long> duplicateClassIds = existingSetups.stream()
                            .flatMap(es -> es.getApplicableClasses().stream())
                            .map(ClassEntity::getId)
                            .filter(dto.getClassIds()::contains)
                            .distinct()
                            .collect(Collectors.toList());

                    return ApplicationResponse.error(
                            "Cannot update Exam Setup. Class(es) already assigned to this exam: "
                                    + duplicateClassIds
                    );
                }
            }

            // examlistid is required on update: an id with no matching exam throws, and the throw
            // is returned as an error response.
            ExamsList examsList = examsListRepository.findById(dto.getExamlistid())
                    .orElseThrow(() -> new RuntimeException("Exam list not found"));
            existing.setExamsLists(examsList);

            if (dto.getClassIds() != null) {
                List<ClassEntity> classEntities = classRepository.findAllById(dto.getClassIds());
                existing.setApplicableClasses(classEntities);
            }

            // ================= SUBJECTS =================
            if (dto.getSubjects() != null) {

                // Once marks exist, the split-up structure is frozen. The loop below compares
                // counts per matched subject, and the rebuild after it never touches split-ups.
                boolean marksExist = studentExamMarkRepository
                        .existsByExamSetupId(id);

                if (marksExist) {

                    // ✅ VALIDATION
                    Map<Long, ExamSubject> existingSubMap = existing.getSubjects().stream()
                            .filter(s -> s.getId() != null)
                            .collect(Collectors.toMap(ExamSubject::getId, s -> s));

                    for (ExamSubjectDTO subjectDTO : dto.getSubjects()) {

                        if (subjectDTO.getId() != null && existingSubMap.containsKey(subjectDTO.getId())) {

                            ExamSubject existingSub = existingSubMap.get(subjectDTO.getId());

                            int existingSplitupCount =
                                    existingSub.getMarkSplitups() != null
                                            ? existingSub.getMarkSplitups().size()
                                            : 0;

                            int newSplitupCount =
                                    subjectDTO.getSplitups() != null
                                            ? subjectDTO.getSplitups().size()
                                            : 0;

                            // Only the number of split-ups is compared. An existing subject with 2
                            // split-ups and a request carrying 3 is rejected, while 2 entries with
                            // changed types or marks pass, and those split-up edits are then
                            // ignored.
                            if (existingSplitupCount != newSplitupCount) {

                                // The subject name is used only for the error message, falling
                                // back to the name stored on the exam subject.
                                String subjectName = existingSub.getSubject() != null
                                        ? existingSub.getSubject().getSubjectName()
                                        : existingSub.getSubjectName(); // fallback

                                return ApplicationResponse.error(
                                        "Cannot modify mark split-up structure for '" + subjectName +
                                                "' because student marks have already been entered for this exam. " +
                                                "Please delete or reset the existing marks before changing the mark configuration."
                                );
                            }
                        }
                    }

                    // ✅ Subjects are still fully updated; only the split-up structure is left untouched

                    Map<Long, ExamSubject> existingMap = existing.getSubjects().stream()
                            .filter(s -> s.getId() != null)
                            .collect(Collectors.toMap(ExamSubject::getId, s -> s));

                    // Existing subjects are reused by id, so their split-ups survive, while master
                    // subject, total and pass marks are refreshed from the request.
                    List<ExamSubject> newSubjectList = new ArrayList<>();

                    for (ExamSubjectDTO subjectDTO : dto.getSubjects()) {

                        ExamSubject subject;

                        if (subjectDTO.getId() != null && existingMap.containsKey(subjectDTO.getId())) {

                            subject = existingMap.get(subjectDTO.getId());

                            Subject subjectMaster = subjectRepository
                                    .findById(subjectDTO.getSubjectId())
                                    .orElseThrow(() -> new RuntimeException("Subject not found"));

                            subject.setSubject(subjectMaster);
                            subject.setTotalMarks(subjectDTO.getTotalMarks());
                            subject.setPassMarks(subjectDTO.getPassMarks());

                        } else {

                            subject = new ExamSubject();

                            Subject subjectMaster = subjectRepository
                                    .findById(subjectDTO.getSubjectId())
                                    .orElseThrow(() -> new RuntimeException("Subject not found"));

                            subject.setSubject(subjectMaster);
                            subject.setTotalMarks(subjectDTO.getTotalMarks());
                            subject.setPassMarks(subjectDTO.getPassMarks());

                            // New subjects are linked back to the setup before being added to its
                            // collection.
                            subject.setExamSetup(existing);
                        }

                        newSubjectList.add(subject);
                    }

                    // Subjects left out of the request are dropped. The list is emptied and
                    // refilled in place, keeping the same collection instance on the entity.
                    existing.getSubjects().clear();
                    existing.getSubjects().addAll(newSubjectList);

                } else {
                    // Without marks, subjects are matched by id the same way, but every subject's
                    // split-ups are rebuilt from the request.
                    Map<Long, ExamSubject> existingMap = existing.getSubjects().stream()
                            .filter(s -> s.getId() != null)
                            .collect(Collectors.toMap(ExamSubject::getId, s -> s));

                    List<ExamSubject> newSubjectList = new ArrayList<>();

                    for (ExamSubjectDTO subjectDTO : dto.getSubjects()) {

                        ExamSubject subject;

                        if (subjectDTO.getId() != null && existingMap.containsKey(subjectDTO.getId())) {

                            // UPDATE SUBJECT
                            subject = existingMap.get(subjectDTO.getId());

                            Subject subjectMaster = subjectRepository
                                    .findById(subjectDTO.getSubjectId())
                                    .orElseThrow(() -> new RuntimeException("Subject not found"));

                            subject.setSubject(subjectMaster);
                            subject.setTotalMarks(subjectDTO.getTotalMarks());
                            subject.setPassMarks(subjectDTO.getPassMarks());

                        } else {

                            // NEW SUBJECT
                            subject = new ExamSubject();

                            Subject subjectMaster = subjectRepository
                                    .findById(subjectDTO.getSubjectId())
                                    .orElseThrow(() -> new RuntimeException("Subject not found"));

                            subject.setSubject(subjectMaster);
                            subject.setTotalMarks(subjectDTO.getTotalMarks());
                            subject.setPassMarks(subjectDTO.getPassMarks());

                            subject.setExamSetup(existing);
                        }

                        // ================= SPLITUPS =================
                        subject.getMarkSplitups().clear();

                        if (subjectDTO.getSplitups() != null) {

                            for (MarkSplitupDTO sp : subjectDTO.getSplitups()) {

                                MarkSplitup split = new MarkSplitup();

                                split.setType(sp.getType());
                                split.setMaxMarks(sp.getMaxMarks());
                                split.setPassMarks(sp.getPassMarks());

                                // Each split-up is linked back to its subject, as a new subject is
                                // to the setup, so both sides of the relation agree.
                                split.setExamSubject(subject);

                                subject.getMarkSplitups().add(split);
                            }
                        }

                        newSubjectList.add(subject);
                    }

                    // REPLACE FULL LIST
                    existing.getSubjects().clear();
                    existing.getSubjects().addAll(newSubjectList);
                }
            }

            // ================= GRADES =================
            if (dto.getGradeSetups() != null) {

                List<GradeSetupDTO> gradeList = dto.getGradeSetups();

                // Every pair of grades is compared once, so n grades cost n(n-1)/2 checks, and the
                // first overlapping pair found aborts the update before any grade is changed.
                for (int i = 0; i < gradeList.size(); i++) {
                    for (int j = i + 1; j < gradeList.size(); j++) {

                        // intValueExact throws when a bound is not exactly representable as an
                        // int, and a null bound throws as well; the catch turns either into an
                        // error response.
                        int min1 = gradeList.get(i).getMinMarks().intValueExact();
                        int max1 = gradeList.get(i).getMaxMarks().intValueExact();

                        int min2 = gradeList.get(j).getMinMarks().intValueExact();
                        int max2 = gradeList.get(j).getMaxMarks().intValueExact();

                        // Ranges are inclusive at both ends, so touching bounds overlap. For
                        // example, 80–100 and 60–80 are rejected because 80 <= 80 and 60 <= 100,
                        // while 60–79 would pass.
                        if (min1 <= max2 && min2 <= max1) {
                            return ApplicationResponse.error(
                                    "Grade range overlapping between " +
                                            gradeList.get(i).getGrade() + " and " + gradeList.get(j).getGrade()
                            );
                        }
                    }
                }

                // EXISTING MAP
                Map<Long, GradeSetup> existingGradeMap = existing.getGradeSetups().stream()
                        .filter(g -> g.getId() != null)
                        .collect(Collectors.toMap(GradeSetup::getId, g -> g));

                List<GradeSetup> updatedGrades = new ArrayList<>();

                // Grades are matched by id like subjects, and unmatched or id-less entries become
                // new rows linked to this setup.
                for (GradeSetupDTO gDTO : gradeList) {

                    GradeSetup grade;

                    if (gDTO.getId() != null && existingGradeMap.containsKey(gDTO.getId())) {

                        // UPDATE GRADE
                        grade = existingGradeMap.get(gDTO.getId());

                        grade.setGrade(gDTO.getGrade());
                        grade.setMinMarks(gDTO.getMinMarks());
                        grade.setMaxMarks(gDTO.getMaxMarks());

                    } else {

                        // NEW GRADE
                        grade = new GradeSetup();

                        grade.setGrade(gDTO.getGrade());
                        grade.setMinMarks(gDTO.getMinMarks());
                        grade.setMaxMarks(gDTO.getMaxMarks());

                        grade.setExamSetup(existing);
                    }

                    updatedGrades.add(grade);
                }

                // REPLACE LIST
                existing.getGradeSetups().clear();
                existing.getGradeSetups().addAll(updatedGrades);
            }

            // This save runs only after every check above has passed.
            examSetupRepository.save(existing);

            // The entity itself is returned rather than a mapped DTO, so the response carries no
            // completion percentage.
            return ApplicationResponse.success("Exam setup updated successfully", existing);

        } catch (Exception e) {
            return ApplicationResponse.error("Failed to update exam setup: " + e.getMessage());
        }
    }

}
