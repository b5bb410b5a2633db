/*
 * Creates, edits, soft-deletes and reads exam timetables. Each timetable belongs to one exam,
 * holds a list of per-subject schedule rows, and is linked to class assignments through separate
 * assignment rows. Writes first require an examination setup for the exam, then resolve every
 * referenced exam, subject and class assignment by id, and the first missing one stops the call.
 * Every read goes through mapToResponse, which queries the assignment rows again to build class
 * labels and ids. Deletion only clears the isActive flag: the list queries hide inactive
 * timetables, but findById does not.
 */
package com.solledex.NambaSchool.examTimetable;

import com.google.api.pathtemplate.ValidationException;
import com.solledex.NambaSchool.ClassEntity.ClassEntityRepository;
import com.solledex.NambaSchool.ExamList.ExamsList;
import com.solledex.NambaSchool.ExamList.ExamsListRepository;
import com.solledex.NambaSchool.ExamSetUp.ExamSetup;
import com.solledex.NambaSchool.ExamSetUp.ExamSetupRepository;
import com.solledex.NambaSchool.Main.AcademicClassAssignment;
import com.solledex.NambaSchool.MainRepository.AcademicClassAssignmentRepository;
import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;
import com.solledex.NambaSchool.subjects.Subject;
import com.solledex.NambaSchool.subjects.SubjectRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
public class ExamTimeTableServiceImpl implements ExamTimeTableService {

    private final ExamTimeTableRepository examTimeTableRepo;
    private final ClassEntityRepository classEntityRepository;
    private final ExamsListRepository examsListRepo;
    private final SubjectRepository subjectRepo;
    private final AcademicClassAssignmentRepository academicClassAssignmentRepo;
    private final ExamTimeTableAssignmentRepository assignmentRepo;
    private final ExamSetupRepository examSetupRepository;

    @Override
    @Transactional
    public ApplicationResponse<ExamTimeTableResponse> save(CreateExamTimeTableRequest request) {

        // This guard runs before any lookup or write, so a missing setup returns an error response
        // instead of throwing, and nothing is stored.
        if (!examSetupRepository.existsByExamsLists_Id(request.getExamId())) {
            return ApplicationResponse.error(
                    "Cannot create timetable. Examination Setup is not configured for this exam."
            );
        }

        // ValidationException is unchecked, so throwing it here or in the loops below makes Spring
        // roll back this transaction and discard anything already saved.
        ExamsList exam = examsListRepo.findById(request.getExamId())
                .orElseThrow(() -> new ValidationException("Exam not found"));

        // 1️⃣ Create ExamTimeTable
        ExamTimeTable timetable = new ExamTimeTable();
        timetable.setExamsList(exam);
        // New timetables start active, and delete is the only method here that sets the flag to
        // false.
        timetable.setIsActive(true);

        // 2️⃣ Subjects schedules
        List<ExamSubjectTimetable> subjects = new ArrayList<>();

        // A null subjects list fails here, while an empty list gives a timetable with no schedule
        // rows.
        for (SubjectScheduleDTO dto : request.getSubjects()) {
            Subject subject = subjectRepo.findById(dto.getSubjectId())
                    .orElseThrow(() -> new ValidationException("Subject not found"));

            ExamSubjectTimetable st = new ExamSubjectTimetable();
            // Each row points back to its timetable and also sits in the timetable's subjects
            // list, so both sides of the link agree.
            st.setExamTimeTable(timetable);
            st.setSubject(subject);
            st.setExamDate(dto.getExamDate());
            // The weekday is derived from the date, not taken from the request: a date falling on
            // a Monday gives "MONDAY", the DayOfWeek enum name.
            st.setDay(dto.getExamDate().getDayOfWeek().toString());
            st.setStartTime(dto.getStartTime());
            st.setEndTime(dto.getEndTime());
            st.setHallNo(dto.getHallNo());

            subjects.add(st);
        }

        timetable.setSubjects(subjects);
        // The timetable is saved before its assignment rows are built and stored, because those
        // rows reference it.
        examTimeTableRepo.save(timetable);

        // 3️⃣ Assign multiple classes
        List<ExamTimeTableAssignment> assignments = new ArrayList<>();

        // Each requested id produces one assignment row, so a duplicate id produces a duplicate
        // row, and an unknown id aborts the whole call.
        for (Long acaId : request.getAcademicClassAssignmentIds()) {
            AcademicClassAssignment aca = academicClassAssignmentRepo.findById(acaId)
                    .orElseThrow(() -> new ValidationException("Class Assignment not found"));
            assignments.add(ExamTimeTableAssignment.builder()
                    .examTimeTable(timetable)
                    .academicClassAssignment(aca)
                    .isActive(true)
                    .build());
        }

        assignmentRepo.saveAll(assignments);

        // Mapping runs after saveAll so that the class labels and ids include the rows just
        // created.
        return ApplicationResponse.success("Exam timetable created successfully",
                mapToResponse(timetable));
    }

    @Override
    @Transactional
    public ApplicationResponse<ExamTimeTableResponse> update(Long id, CreateExamTimeTableRequest request) {

        // The setup check uses the exam named in the request, not the exam currently on the
        // timetable.
        if (!examSetupRepository.existsByExamsLists_Id(request.getExamId())) {
            return ApplicationResponse.error(
                    "Cannot update timetable. Examination Setup is not configured for this exam."
            );
        }

        ExamTimeTable timetable = examTimeTableRepo.findById(id)
                .orElseThrow(() -> new ValidationException("Exam timetable not found"));

        ExamsList exam = examsListRepo.findById(request.getExamId())
                .orElseThrow(() -> new ValidationException("Exam not found"));

        timetable.setExamsList(exam);

        // Update subjects
        timetable.getSubjects().clear();

        // The subjects collection was emptied above, so the request replaces the whole schedule
        // rather than patching it, and any subject left out is removed from the timetable's list.
        for (SubjectScheduleDTO dto : request.getSubjects()) {
            Subject subject = subjectRepo.findById(dto.getSubjectId())
                    .orElseThrow(() -> new ValidationException("Subject not found"));

            ExamSubjectTimetable subjectTime = ExamSubjectTimetable.builder()
                    .examTimeTable(timetable)
                    .subject(subject)
                    .examDate(dto.getExamDate())
                    .day(dto.getExamDate().getDayOfWeek().toString())
                    .startTime(dto.getStartTime())
                    .endTime(dto.getEndTime())
                    .hallNo(dto.getHallNo())
                    .build();

            timetable.getSubjects().add(subjectTime);
        }

        examTimeTableRepo.save(timetable);

        // Update assignments
        List<ExamTimeTableAssignment> oldAssignments =
                assignmentRepo.findByExamTimeTable_Id(id);

        // Old class links are deleted and rebuilt, so the request must list every class that
        // should stay linked, and an empty list leaves the timetable with no classes.
        assignmentRepo.deleteAll(oldAssignments);

        List<ExamTimeTableAssignment> newAssignments = new ArrayList<>();

        for (Long acaId : request.getAcademicClassAssignmentIds()) {
            AcademicClassAssignment aca =
                    academicClassAssignmentRepo.findById(acaId)
                            .orElseThrow(() -> new ValidationException("Class Assignment not found"));

            newAssignments.add(ExamTimeTableAssignment.builder()
                    .examTimeTable(timetable)
                    .academicClassAssignment(aca)
                    .isActive(true)
                    .build());
        }

        assignmentRepo.saveAll(newAssignments);

        return ApplicationResponse.success(
                "Exam timetable updated successfully",
                mapToResponse(timetable)
        );
    }

    @Override
    public ApplicationResponse<ExamTimeTableResponse> findById(Long id) {

        // No isActive check is made here, so a soft-deleted timetable can still be fetched by id.
        ExamTimeTable timetable = examTimeTableRepo.findById(id)
                .orElseThrow(() -> new ValidationException("Exam timetable not found"));

        return ApplicationResponse.success(
                "Exam timetable fetched successfully",
                mapToResponse(timetable)
        );
    }




    @Override
    @Transactional
    public ApplicationResponse<String> delete(Long id) {

        ExamTimeTable timetable = examTimeTableRepo.findById(id)
                .orElseThrow(() -> new ValidationException("Exam timetable not found"));

        // The timetable row, its subject schedules and its assignment rows are left untouched, and
        // the list queries skip it through the isActive filter. Repeating the call succeeds again.
        timetable.setIsActive(false);
        examTimeTableRepo.save(timetable);

        return ApplicationResponse.success("Exam timetable deleted successfully","SUCCESS");
    }

    @Override
    public ApplicationResponse<List<ExamTimeTableResponse>> findAll() {

        // Every timetable is loaded and then filtered in memory, and Boolean.TRUE.equals treats a
        // null isActive as inactive.
        List<ExamTimeTableResponse> response = examTimeTableRepo.findAll()
                .stream()
                .filter(t -> Boolean.TRUE.equals(t.getIsActive()))
                .map(this::mapToResponse)
                .toList();

        return ApplicationResponse.success("Exam timetables fetched successfully",response);
    }

    @Override
    public ApplicationResponse<List<ExamTimeTableResponse>> findByAcademicYear(Long academicYearId) {

        // 🔹 Find assignments by Academic Year
        List<ExamTimeTableAssignment> assignments =
                assignmentRepo.findByAcademicClassAssignment_AcademicYear_Id(academicYearId);

        // distinct merges a timetable linked to several class assignments of the same year, such
        // as two sections of one class, into one entry, based on ExamTimeTable equality.
        List<ExamTimeTableResponse> response = assignments.stream()
                .map(ExamTimeTableAssignment::getExamTimeTable)
                .filter(t -> Boolean.TRUE.equals(t.getIsActive()))
                .distinct() // avoid duplicates
                .map(this::mapToResponse)
                .toList();

        return ApplicationResponse.success("Academic year timetable fetched", response);
    }

    @Override
    public ApplicationResponse<List<ExamTimeTableResponse>> findByClassAssignment(Long acaId) {

        List<ExamTimeTableAssignment> assignments =
                assignmentRepo.findByAcademicClassAssignment_Id(acaId);

        // Each matching assignment row whose timetable is active adds its own entry.
        List<ExamTimeTableResponse> response = assignments.stream()
                .map(ExamTimeTableAssignment::getExamTimeTable)
                .filter(t -> Boolean.TRUE.equals(t.getIsActive()))
                .map(this::mapToResponse)
                .toList();

        return ApplicationResponse.success("Class timetable fetched", response);
    }

    private ExamTimeTableResponse mapToResponse(ExamTimeTable timetable) {

        // Each label joins the class name and section name with " - ", so class "Grade 5" and
        // section "A" give "Grade 5 - A".
        List<String> assignedClasses =
                assignmentRepo.findByExamTimeTable_Id(timetable.getId())
                        .stream()
                        .map(a -> a.getAcademicClassAssignment().getClassEntity().getClassName()
                                + " - " + a.getAcademicClassAssignment().getSection().getSectionName())
                        .toList();

        // The same query runs again to get the ids, so index i of assignedClassesId pairs with
        // index i of assignedClasses as long as both calls return rows in the same order.
        List<Long> assignedClassesId =
                assignmentRepo.findByExamTimeTable_Id(timetable.getId())
                        .stream()
                        .map(a -> a.getAcademicClassAssignment().getId())
                        .toList();

        // Schedule rows are copied in collection order, with each subject reduced to its id and
        // name.
        List<SubjectScheduleResponse> subjects =
                timetable.getSubjects().stream()
                        .map(subject -> SubjectScheduleResponse.builder()
                                .subjectId(subject.getSubject().getId())
                                .subjectName(subject.getSubject().getSubjectName())
                                .examDate(subject.getExamDate())
                                .day(subject.getDay())
                                .startTime(subject.getStartTime())
                                .endTime(subject.getEndTime())
                                .hallNo(subject.getHallNo())
                                .build())
                        .toList();

        return ExamTimeTableResponse.builder()
                .id(timetable.getId())
                .examId(timetable.getExamsList().getId())
                .examName(timetable.getExamsList().getExamName())
                .assignedClasses(assignedClasses)
                .assignedClassesId(assignedClassesId)
                .subjects(subjects)
                .build();
    }

    @Override
    public ApplicationResponse<ExamTimetableFilterResponse> getFilterDataForExamSetup(Long examSetupId) {
        // A missing setup returns an error response rather than the ValidationException that the
        // other lookups throw.
        Optional<ExamSetup> setupOpt = examSetupRepository.findById(examSetupId);
        if (setupOpt.isEmpty()) {
            return ApplicationResponse.error("Exam setup not found");
        }

        ExamSetup setup = setupOpt.get();
        // The setup identifies the exam, and timetables are then matched by that exam, counting
        // only active ones.
        Long examsListId = setup.getExamsLists().getId();

        List<com.solledex.NambaSchool.examTimetable.ExamTimeTable> timetables = 
                examTimeTableRepo.findByExamsList_IdAndIsActiveTrue(examsListId);

        // Class assignment ids from all active timetables of the exam are merged and deduplicated
        // in first-seen order, so timetables linked to [3, 4] and [4, 5] give [3, 4, 5]. With no
        // timetables, both lists are empty.
        List<Long> applicableClassAssignmentIds = timetables.stream()
                .flatMap(t -> assignmentRepo.findByExamTimeTable_Id(t.getId()).stream())
                .map(a -> a.getAcademicClassAssignment().getId())
                .distinct()
                .collect(Collectors.toList());

        // Subject ids are merged the same way, using each timetable's schedule rows.
        List<Long> applicableSubjectIds = timetables.stream()
                .flatMap(t -> t.getSubjects().stream())
                .map(s -> s.getSubject().getId())
                .distinct()
                .collect(Collectors.toList());

        ExamTimetableFilterResponse response = ExamTimetableFilterResponse.builder()
                .applicableClassAssignmentIds(applicableClassAssignmentIds)
                .applicableSubjectIds(applicableSubjectIds)
                .build();

        return ApplicationResponse.success("Applicable filter options fetched successfully", response);
    }
}
