/*
 * Plans and carries out year-end moves of students between academic years, undoes a run, and
 * stores per-student promote or detain choices. Preview and execute share buildPlan, which reads
 * the source placements and fills a Plan with one entry per student, counters and log lines.
 * Preview only reports the plan; execute writes new placements, student changes and history rows
 * from it. Rollback reads those history rows back by run id. Decisions are read inside buildPlan,
 * so they count only if saved before the run.
 */
package com.solledex.NambaSchool.studentpromotion;

import com.solledex.NambaSchool.ClassEntity.ClassEntity;
import com.solledex.NambaSchool.ClassEntity.ClassEntityRepository;
import com.solledex.NambaSchool.Main.AcademicClassAssignment;
import com.solledex.NambaSchool.Main.StudentClassAssignment;
import com.solledex.NambaSchool.MainRepository.AcademicClassAssignmentRepository;
import com.solledex.NambaSchool.MainRepository.StudentClassAssignmentRepository;
import com.solledex.NambaSchool.academics.AcademicYear;
import com.solledex.NambaSchool.academics.AcademicYearRepository;
import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;
import com.solledex.NambaSchool.audit.context.AuditContextService;
import com.solledex.NambaSchool.studentRegister.Student;
import com.solledex.NambaSchool.studentRegister.StudentRepository;
import com.solledex.NambaSchool.studentRegister.StudentStatus;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import lombok.AllArgsConstructor;

import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Moves the students placed in a source year into the target year.
 *
 * <p>Scope: the section {@code academicClassAssignmentId} when given, else every section of the
 * class {@code standardId}, else every section of the source year. The scope string is only
 * recorded. Students are the active placements of those sections in the source year.</p>
 *
 * <p>Per student: a student whose status is set and not ACTIVE (TC issued, left, ...) is not
 * moved; a DETAIN decision for the source year keeps the class; otherwise the student moves to the
 * next class, which is the next active class in id order (classes are created in order). A student
 * in the last class passes out. The target section is the same section of the target class in the
 * target year, so it must be set up under /api/academic-classes first. A student already placed in
 * the target year is skipped. Roll numbers are not given here; they are generated afterwards.</p>
 */
@Service
@AllArgsConstructor
public class StudentPromotionServiceImpl implements StudentPromotionService {

    /**
     * The first three repositories hold run records; the rest hold the school data a run reads and
     * changes.
     */
    private final StudentPromotionExecutionRepository executionRepository;
    private final StudentPromotionHistoryRepository historyRepository;
    private final StudentPromotionDecisionRepository decisionRepository;
    private final AcademicYearRepository academicYearRepository;
    private final AcademicClassAssignmentRepository academicClassRepo;
    private final StudentClassAssignmentRepository studentAssignmentRepo;
    private final ClassEntityRepository classEntityRepository;
    private final StudentRepository studentRepository;
    /**
     * Supplies the username stored as executedBy.
     */
    private final AuditContextService auditContextService;

    /**
     * TC covers every status that is set and not ACTIVE. SKIP entries count in totalStudents but
     * in no other counter.
     */
    private enum Outcome { PROMOTE, DETAIN, PASSED_OUT, TC, SKIP }

    /**
     * What happens to one student in a run.
     */
    private static class PlanEntry {
        StudentClassAssignment sourceAssignment;
        Outcome outcome;
        /**
         * Null for TC, SKIP and PASSED_OUT; for DETAIN it is the source class itself.
         */
        ClassEntity targetClass;
        /**
         * Null when the target year has no matching section; execute refuses the whole run if any
         * entry is left that way.
         */
        AcademicClassAssignment targetAssignment;
    }

    /**
     * Filled in place by buildPlan. promoted + detained + passedOut + tc equals entries.size()
     * minus the SKIP entries, and missingSections holds distinct messages.
     */
    private static class Plan {
        AcademicYear sourceYear;
        AcademicYear targetYear;
        List<PlanEntry> entries = new ArrayList<>();
        List<String> logs = new ArrayList<>();
        List<String> missingSections = new ArrayList<>();
        int promoted;
        int detained;
        int tc;
        int passedOut;
    }

    /**
     * The read-only transaction matches a plan that never writes. Any exception becomes an error
     * response carrying its message.
     */
    @Override
    @Transactional(readOnly = true)
    public ApplicationResponse<StudentPromotionResult> previewPromotion(StudentPromotionRequest request) {
        try {
            Plan plan = new Plan();
            String error = buildPlan(request, plan);
            if (error != null) {
                return ApplicationResponse.error(error);
            }
            // Appended after the per-student lines, so missing sections come last in the log;
            // execute rejects instead.
            plan.logs.addAll(plan.missingSections);
            return ApplicationResponse.success("Promotion preview", toResult(plan, null));
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while previewPromotion " + e.getMessage());
        }
    }

    /**
     * Writes nothing unless every student to be moved has a section to go to. A failure while
     * writing rolls the whole run back.
     */
    @Override
    @Transactional
    public ApplicationResponse<StudentPromotionResult> executePromotion(StudentPromotionRequest request, String token) {
        // Unlike preview there is no catch here, so a runtime exception leaves the method and
        // @Transactional rolls back every write of the run.
        Plan plan = new Plan();
        String error = buildPlan(request, plan);
        if (error != null) {
            return ApplicationResponse.error(error);
        }
        if (!plan.missingSections.isEmpty()) {
            return ApplicationResponse.error("Set up these sections in the target year first: "
                    + String.join("; ", plan.missingSections));
        }
        // TC and SKIP do not count; e.g. 3 TC and 2 SKIP give 0 here, so the run is refused.
        if (plan.promoted + plan.detained + plan.passedOut == 0) {
            return ApplicationResponse.error("No students to promote");
        }

        // The run row is saved first so that each history row can point at it; completed is set
        // true before the writes, which all commit or roll back together.
        StudentPromotionExecution execution = StudentPromotionExecution.builder()
                .sourceYear(plan.sourceYear)
                .targetYear(plan.targetYear)
                .executedBy(auditContextService.getCurrentUser().username)
                .executedAt(LocalDateTime.now())
                .completed(true)
                .isRolledBack(false)
                .promotionScope(request.getPromotionScope())
                .standardId(request.getStandardId())
                .academicClassAssignmentId(request.getAcademicClassAssignmentId())
                .totalStudents(plan.entries.size())
                .promotedStudents(plan.promoted)
                .detainedStudents(plan.detained)
                .tcStudents(plan.tc)
                .passedOutStudents(plan.passedOut)
                .build();
        // Reassigned to the saved instance, whose generated id goes into the result.
        execution = executionRepository.save(execution);

        LocalDate today = LocalDate.now();
        List<StudentPromotionHistory> histories = new ArrayList<>();
        // Moved students are numbered after the students already active in the target section, in
        // their old order, so roll numbers can be generated for the section afterwards.
        Map<Long, Integer> nextPosition = new HashMap<>();

        // Entries come in buildPlan's order, section by section and by old position within each,
        // so new positions in a target section follow that order.
        for (PlanEntry entry : plan.entries) {
            if (entry.outcome == Outcome.TC || entry.outcome == Outcome.SKIP) {
                continue;
            }
            StudentClassAssignment source = entry.sourceAssignment;
            AcademicClassAssignment sourceAca = source.getAcademicClassAssignment();
            Student student = source.getStudent();

            // Deactivated rather than deleted, so rollback can switch it back on.
            source.setIsActive(false);
            studentAssignmentRepo.save(source);

            // Passed-out students get only a status change; their standard, class and section keep
            // the source values.
            if (entry.outcome == Outcome.PASSED_OUT) {
                student.setStudentStatus(StudentStatus.PASSED_OUT);
            } else {
                // The first time a target section is seen, its start is the highest active
                // position there plus one, or 1 when it is empty or has only null positions; later
                // students take the stored next value. E.g. active positions 1 to 28 give 29, the
                // map then holds 30 for the next moved student.
                int position = nextPosition.computeIfAbsent(entry.targetAssignment.getId(), acaId ->
                        studentAssignmentRepo.findByAcademicClassAssignmentIdAndIsActiveTrue(acaId).stream()
                                .map(StudentClassAssignment::getPosition)
                                .filter(Objects::nonNull)
                                .max(Integer::compare)
                                .orElse(0) + 1);
                nextPosition.put(entry.targetAssignment.getId(), position + 1);
                // The year is recorded both directly and through the target section's own link.
                studentAssignmentRepo.save(StudentClassAssignment.builder()
                        .student(student)
                        .academicClassAssignment(entry.targetAssignment)
                        .academicYearId(plan.targetYear.getId())
                        .position(position)
                        .isActive(true)
                        .build());
                // For DETAIN these are the source class and the same section, so only the
                // placement row changes.
                student.setStandard(entry.targetClass.getId());
                student.setCurrentClass(entry.targetClass);
                student.setCurrentSection(entry.targetAssignment.getSection());
            }
            studentRepository.save(student);

            // One history row per moved student. For passed-out students targetClass and
            // targetAssignment stay null, and rollback uses that null to restore ACTIVE.
            histories.add(StudentPromotionHistory.builder()
                    .student(student)
                    .sourceAcademicYear(plan.sourceYear)
                    .targetAcademicYear(plan.targetYear)
                    .sourceClass(sourceAca.getClassEntity())
                    .targetClass(entry.targetClass)
                    .section(sourceAca.getSection())
                    .sourceAssignment(sourceAca)
                    .targetAssignment(entry.targetAssignment)
                    .promotedDate(today)
                    .execution(execution)
                    .build());
        }
        // Saved in one batch after the loop; the flush sends pending placement writes now, so a
        // database error fails the method before the success response is built.
        historyRepository.saveAll(histories);
        studentAssignmentRepo.flush();

        return ApplicationResponse.success("Promotion executed", toResult(plan, execution.getId()));
    }

    /**
     * Undoes one run from its history rows: the placements made in the target year are deleted,
     * the source placements are made active again and the students get back their class, section
     * and (for those who passed out) the ACTIVE status. The history rows stay, under a run marked
     * as rolled back.
     */
    @Override
    @Transactional
    public ApplicationResponse<Void> rollbackPromotion(Long executionId, String token) {
        // No catch here either, so an exception rolls back the whole undo.
        Optional<StudentPromotionExecution> optional = executionRepository.findById(executionId);
        if (optional.isEmpty()) {
            return ApplicationResponse.error("Promotion execution not found: " + executionId);
        }
        StudentPromotionExecution execution = optional.get();
        // Boolean.TRUE.equals treats a null flag as not rolled back.
        if (Boolean.TRUE.equals(execution.getIsRolledBack())) {
            return ApplicationResponse.error("Promotion execution is already rolled back");
        }

        // Only students with history rows are touched; TC and SKIP students have none and stay as
        // they were.
        for (StudentPromotionHistory history : historyRepository.findByExecutionId(executionId)) {
            Student student = history.getStudent();

            // Deletes the student's placement in the target year, whichever section it is in.
            studentAssignmentRepo.findByStudentIdAndAcademicClassAssignment_AcademicYear_Id(
                            student.getId(), history.getTargetAcademicYear().getId())
                    .ifPresent(studentAssignmentRepo::delete);
            // Flushed so the delete reaches the database before the next query and save run.
            studentAssignmentRepo.flush();

            // Found by year, not through the history's sourceAssignment; if none exists, the step
            // is passed over without error.
            studentAssignmentRepo.findByStudentIdAndAcademicClassAssignment_AcademicYear_Id(
                            student.getId(), history.getSourceAcademicYear().getId())
                    .ifPresent(source -> {
                        source.setIsActive(true);
                        studentAssignmentRepo.save(source);
                    });

            // A null targetClass marks a passed-out student, the only case whose status execute
            // changed.
            if (history.getTargetClass() == null) {
                student.setStudentStatus(StudentStatus.ACTIVE);
            }
            // Restored for every student, including passed-out ones whose class execute never
            // changed.
            student.setStandard(history.getSourceClass().getId());
            student.setCurrentClass(history.getSourceClass());
            student.setCurrentSection(history.getSection());
            studentRepository.save(student);
        }

        // The history rows stay; the flag makes the check above refuse a second rollback of this
        // run.
        execution.setIsRolledBack(true);
        execution.setCompleted(false);
        executionRepository.save(execution);

        return ApplicationResponse.success("Promotion rolled back", null);
    }

    /**
     * Creates or replaces the decision of one student for one year.
     */
    @Override
    @Transactional
    public ApplicationResponse<Void> setPromotionDecision(PromotionDecisionRequest request) {
        // Checks decision, student and year in that order and returns the first error found.
        try {
            if (request.getDecision() == null) {
                return ApplicationResponse.error("Decision is required");
            }
            // A null studentId makes findById throw; the catch below turns that into an error
            // response.
            Optional<Student> student = studentRepository.findById(request.getStudentId());
            if (student.isEmpty()) {
                return ApplicationResponse.error("Student not found: " + request.getStudentId());
            }
            Optional<AcademicYear> academicYear = academicYearRepository.findById(request.getAcademicYearId());
            if (academicYear.isEmpty()) {
                return ApplicationResponse.error("Academic year not found: " + request.getAcademicYearId());
            }

            // Reuses the stored row for this student and year when there is one, so repeated calls
            // change one row; the found student and year are used only for a new row.
            StudentPromotionDecision decision = decisionRepository
                    .findByStudentIdAndAcademicYearId(request.getStudentId(), request.getAcademicYearId())
                    .orElseGet(() -> StudentPromotionDecision.builder()
                            .student(student.get())
                            .academicYear(academicYear.get())
                            .build());
            decision.setDecision(request.getDecision());
            decisionRepository.save(decision);

            return ApplicationResponse.success("Promotion decision saved", null);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while setPromotionDecision " + e.getMessage());
        }
    }

    /**
     * Fills the plan; returns an error message, or null when the request can be planned.
     */
    private String buildPlan(StudentPromotionRequest request, Plan plan) {
        // Years are found by name as sent; the ids are compared next, so naming the same year
        // twice is rejected.
        Optional<AcademicYear> sourceYear = academicYearRepository.findByName(request.getSourceAcademicYear());
        if (sourceYear.isEmpty()) {
            return "Source academic year not found: " + request.getSourceAcademicYear();
        }
        Optional<AcademicYear> targetYear = academicYearRepository.findByName(request.getTargetAcademicYear());
        if (targetYear.isEmpty()) {
            return "Target academic year not found: " + request.getTargetAcademicYear();
        }
        if (sourceYear.get().getId().equals(targetYear.get().getId())) {
            return "Source and target academic year must differ";
        }
        plan.sourceYear = sourceYear.get();
        plan.targetYear = targetYear.get();

        List<AcademicClassAssignment> sections;
        if (request.getAcademicClassAssignmentId() != null) {
            Optional<AcademicClassAssignment> aca = academicClassRepo.findById(request.getAcademicClassAssignmentId());
            // A section that exists but belongs to another year gets the same message as a missing
            // one.
            if (aca.isEmpty() || !aca.get().getAcademicYear().getId().equals(plan.sourceYear.getId())) {
                return "Section not found in the source academic year: " + request.getAcademicClassAssignmentId();
            }
            sections = List.of(aca.get());
        } else if (request.getStandardId() != null) {
            // A class with no sections in the source year gives an empty list, an empty plan and,
            // in execute, the "No students" error.
            sections = academicClassRepo.findByClassEntityIdAndAcademicYearId(request.getStandardId(), plan.sourceYear.getId());
        } else {
            sections = academicClassRepo.findByAcademicYearId(plan.sourceYear.getId());
        }

        // Inactive classes are dropped, while a null isActive counts as active. The list is read
        // once per plan.
        List<ClassEntity> classOrder = classEntityRepository.findAll(Sort.by("id")).stream()
                .filter(c -> !Boolean.FALSE.equals(c.getIsActive()))
                .toList();

        for (AcademicClassAssignment sourceAca : sections) {
            ClassEntity sourceClass = sourceAca.getClassEntity();
            // The first remaining class with a larger id. E.g. active ids 1, 2 and 4 with 3
            // inactive: class 2 goes to 4, and class 4 gets null, which means passing out.
            ClassEntity nextClass = classOrder.stream()
                    .filter(c -> c.getId() > sourceClass.getId())
                    .findFirst()
                    .orElse(null);

            // Copied so the sort can reorder it in place without touching the list the repository
            // returned.
            List<StudentClassAssignment> placements = new ArrayList<>(
                    studentAssignmentRepo.findByAcademicClassAssignmentIdAndIsActiveTrue(sourceAca.getId()));
            // Position first with nulls last, then placement id; e.g. positions 2, null, 1 come
            // out as 1, 2, null.
            placements.sort(Comparator.comparing(StudentClassAssignment::getPosition,
                            Comparator.nullsLast(Comparator.naturalOrder()))
                    .thenComparing(StudentClassAssignment::getId));

            for (StudentClassAssignment sca : placements) {
                Student student = sca.getStudent();
                // A null name appears as the text "null" in the log line.
                String who = student.getFirstName() + " " + student.getLastName() + " (id " + student.getId() + ")";
                PlanEntry entry = new PlanEntry();
                entry.sourceAssignment = sca;
                // Added before its outcome is known, so every placement counts in totalStudents
                // whatever follows.
                plan.entries.add(entry);

                // Checked before the already-placed test, so a non-active student already placed
                // in the target year counts as TC, not SKIP.
                if (student.getStudentStatus() != null && student.getStudentStatus() != StudentStatus.ACTIVE) {
                    entry.outcome = Outcome.TC;
                    plan.tc++;
                    plan.logs.add(who + ": not promoted, status " + student.getStudentStatus());
                    continue;
                }
                // Any placement in the target year, active or not, causes a skip; this also keeps
                // a second run from moving the same students again.
                if (studentAssignmentRepo.findByStudentIdAndAcademicClassAssignment_AcademicYear_Id(
                        student.getId(), plan.targetYear.getId()).isPresent()) {
                    entry.outcome = Outcome.SKIP;
                    plan.logs.add(who + ": skipped, already placed in " + plan.targetYear.getName());
                    continue;
                }

                // No stored decision means promote.
                boolean detain = decisionRepository
                        .findByStudentIdAndAcademicYearId(student.getId(), plan.sourceYear.getId())
                        .map(d -> d.getDecision() == PromotionDecision.DETAIN)
                        .orElse(false);

                if (detain) {
                    entry.outcome = Outcome.DETAIN;
                    entry.targetClass = sourceClass;
                    plan.detained++;
                } else if (nextClass == null) {
                    entry.outcome = Outcome.PASSED_OUT;
                    plan.passedOut++;
                    plan.logs.add(who + ": passed out from " + sourceClass.getClassName());
                    continue;
                } else {
                    entry.outcome = Outcome.PROMOTE;
                    entry.targetClass = nextClass;
                    plan.promoted++;
                }

                // The target section keeps the source's section id, looked up within the target
                // class and year.
                String sectionName = sourceAca.getSection().getSectionName();
                entry.targetAssignment = academicClassRepo.findByClassSectionAndYear(
                        entry.targetClass.getId(), sourceAca.getSection().getId(), plan.targetYear.getId()).orElse(null);
                String target = entry.targetClass.getClassName() + " " + sectionName + " in " + plan.targetYear.getName();
                // Collected without duplicates; e.g. 30 students heading to one absent section
                // give one message, and each still gets its own log line.
                if (entry.targetAssignment == null) {
                    String missing = "no section " + target;
                    if (!plan.missingSections.contains(missing)) {
                        plan.missingSections.add(missing);
                    }
                }
                plan.logs.add(who + ": " + (detain ? "detained" : "promoted") + ", "
                        + sourceClass.getClassName() + " " + sectionName + " -> " + target);
            }
        }
        // Null means success; the plan has been filled in place.
        return null;
    }

    private StudentPromotionResult toResult(Plan plan, Long executionId) {
        // eligible is the promoted count only, with detained and passed-out students reported
        // apart; executionId is null for a preview.
        return StudentPromotionResult.builder()
                .executionId(executionId)
                .totalStudents(plan.entries.size())
                .eligible(plan.promoted)
                .detained(plan.detained)
                .tcStudents(plan.tc)
                .passedOut(plan.passedOut)
                .logs(plan.logs)
                .build();
    }
}
