/*
 * Assigns competition-style ranks to students' exam results and reads them back as response lists.
 * recalculateRankings loads one class assignment's rows for an exam and timetable, and also the
 * rows of every section of the same class and academic year. It sets section ranks and per-subject
 * ranks on the assignment's rows and class ranks on the wider set, then saves both lists. Section
 * and class ranks go only to students who passed all subjects, while subject ranks go to every
 * row. The three getters only read stored ranks, so they show the result of the last
 * recalculation.
 */
package com.solledex.NambaSchool.ExamMarkEntry;

import com.solledex.NambaSchool.Main.AcademicClassAssignment;
import com.solledex.NambaSchool.MainRepository.AcademicClassAssignmentRepository;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
@Slf4j
public class RankCalculationService {

    private final StudentExamMarkRepository studentExamMarkRepository;
    private final StudentSubjectMarkRepository studentSubjectMarkRepository;
    /**
     * Used only by getClassRankings, to find the class and academic year behind an assignment id.
     */
    private final AcademicClassAssignmentRepository academicClassAssignmentRepository;

    /**
     * Recomputes and stores section, class and subject ranks for one exam, class assignment and
     * timetable (null: the rows without a timetable) in a single transaction. A student has one
     * row per timetable, so only one timetable's rows are ranked together.
     */
    @Transactional
    public void recalculateRankings(Long examSetupId, Long academicClassAssignmentId, Long examTimetableId) {
        log.info("Recalculating rankings for Exam: {} ACA: {} Timetable: {}", examSetupId, academicClassAssignmentId, examTimetableId);

        List<StudentExamMark> allMarks = examTimetableId != null
                ? studentExamMarkRepository.findByExamSetupIdAndAcademicClassAssignmentIdAndExamTimeTable_Id(
                        examSetupId, academicClassAssignmentId, examTimetableId)
                : studentExamMarkRepository.findByExamSetupIdAndAcademicClassAssignmentIdAndExamTimeTableIsNull(
                        examSetupId, academicClassAssignmentId);

        // With no rows there is nothing to rank and no first row to read the class from, so it
        // returns before get(0) and any stored ranks stay as they were.
        if (allMarks.isEmpty()) {
            log.info("No marks found for ranking.");
            return;
        }

        // The class rank spans every section of the class in the same academic year.
        AcademicClassAssignment aca = allMarks.get(0).getAcademicClassAssignment();
        // Every row here was loaded for the same assignment id, so the first row's class and year
        // stand for all of them.
        Long classId = aca.getClassEntity().getId();
        Long academicYearId = aca.getAcademicYear().getId();
        List<StudentExamMark> classMarks = examTimetableId != null
                ? studentExamMarkRepository.findByExamSetupIdAndAcademicClassAssignment_ClassEntity_IdAndAcademicClassAssignment_AcademicYear_IdAndExamTimeTable_Id(
                        examSetupId, classId, academicYearId, examTimetableId)
                : studentExamMarkRepository.findByExamSetupIdAndAcademicClassAssignment_ClassEntity_IdAndAcademicClassAssignment_AcademicYear_IdAndExamTimeTableIsNull(
                        examSetupId, classId, academicYearId);

        // The three passes are independent: section and subject ranks are written to the
        // assignment's rows, and class ranks to the wider class list, which also holds other
        // sections.
        calculateSectionRanking(allMarks);
        calculateClassRanking(classMarks);
        calculateSubjectRanking(allMarks);

        // Both lists are saved because class ranks were set on classMarks, which can hold rows of
        // other sections that allMarks lacks.
        studentExamMarkRepository.saveAll(allMarks);
        studentExamMarkRepository.saveAll(classMarks);
        log.info("Ranking recalculated successfully for {} students", allMarks.size());
    }

    private void calculateSectionRanking(List<StudentExamMark> marks) {
        // Only students who passed all subjects are ranked, highest grand total first.
        List<StudentExamMark> passedStudents = marks.stream()
                .filter(StudentExamMark::getIsAllPassed)
                .sorted((a, b) -> b.getGrandTotal().compareTo(a.getGrandTotal()))
                .toList();

        // Equal totals share a rank; the next distinct total skips the tied positions
        int rank = 1;
        for (int i = 0; i < passedStudents.size(); i++) {
            StudentExamMark current = passedStudents.get(i);
            if (i > 0 && current.getGrandTotal().compareTo(passedStudents.get(i - 1).getGrandTotal()) == 0) {
                current.setSectionRank(passedStudents.get(i - 1).getSectionRank());
            } else {
                current.setSectionRank(rank);
            }
            // rank becomes the one-based position of the next entry, so a total after a tie takes
            // its position: totals 90, 85, 85, 70 get ranks 1, 2, 2, 4, the 70 taking the rank i +
            // 2 = 4 set at i = 2.
            rank = i + 2;
        }

        // Boolean.TRUE.equals reads a null pass flag as not passed, so those rows and failed ones
        // lose any section rank from an earlier run.
        marks.stream().filter(m -> !Boolean.TRUE.equals(m.getIsAllPassed()))
                .forEach(m -> m.setSectionRank(null));
    }

    private void calculateClassRanking(List<StudentExamMark> marks) {
        // Rows are grouped by class id and each group is ranked on its own with the same tie rule
        // as section ranks, ignoring section boundaries.
        Map<Long, List<StudentExamMark>> byClass = marks.stream()
                .collect(Collectors.groupingBy(m -> m.getAcademicClassAssignment().getClassEntity().getId()));

        byClass.values().forEach(classMarks -> {
            List<StudentExamMark> passedStudents = classMarks.stream()
                    .filter(StudentExamMark::getIsAllPassed)
                    .sorted((a, b) -> b.getGrandTotal().compareTo(a.getGrandTotal()))
                    .toList();

            int rank = 1;
            for (int i = 0; i < passedStudents.size(); i++) {
                StudentExamMark current = passedStudents.get(i);
                if (i > 0 && current.getGrandTotal().compareTo(passedStudents.get(i - 1).getGrandTotal()) == 0) {
                    current.setClassRank(passedStudents.get(i - 1).getClassRank());
                } else {
                    current.setClassRank(rank);
                }
                rank = i + 2;
            }
            // Rows not passing all subjects get a null class rank, clearing any rank from an
            // earlier run.
            classMarks.stream().filter(m -> !Boolean.TRUE.equals(m.getIsAllPassed()))
                    .forEach(m -> m.setClassRank(null));
        });
    }

    private void calculateSubjectRanking(List<StudentExamMark> allMarks) {
        // Subject marks of all students in the list are pooled per exam subject id, so each
        // subject is ranked across the assignment's students.
        Map<Long, List<StudentSubjectMark>> subjectMap = new HashMap<>();

        for (StudentExamMark examMark : allMarks) {
            for (StudentSubjectMark subjectMark : examMark.getSubjectMarks()) {
                subjectMap.computeIfAbsent(subjectMark.getExamSubject().getId(), k -> new ArrayList<>())
                        .add(subjectMark);
            }
        }

        subjectMap.values().forEach(subjectMarks -> {
            // Highest obtained total comes first, and rows with no total sort after all others.
            // Unlike section and class ranks, no pass filter applies here, so every row gets a
            // subject rank.
            subjectMarks.sort(Comparator
                    .comparing(StudentSubjectMark::getObtainedTotal,
                            Comparator.nullsLast(Comparator.<BigDecimal>reverseOrder())));

            int currentRank = 1;
            for (int i = 0; i < subjectMarks.size(); i++) {
                // Ties are found through safe, which reads a null total as zero: with totals 40,
                // 0, null the ranks are 1, 2, 2, since the null compares equal to the zero before
                // it.
                if (i > 0 && safe(subjectMarks.get(i).getObtainedTotal())
                        .compareTo(safe(subjectMarks.get(i - 1).getObtainedTotal())) == 0) {
                    subjectMarks.get(i).setSubjectRank(subjectMarks.get(i - 1).getSubjectRank());
                } else {
                    subjectMarks.get(i).setSubjectRank(currentRank);
                }
                currentRank = i + 2;
            }
        });
    }

    @Transactional(readOnly = true)
    public List<RankingResponse> getClassRankings(Long examSetupId, Long academicClassAssignmentId, Long examTimetableId) {
        // Lists every section of the assignment's class in its academic year.
        List<StudentExamMark> marks = academicClassAssignmentRepository.findById(academicClassAssignmentId)
                .map(aca -> studentExamMarkRepository
                        .findByExamSetupIdAndAcademicClassAssignment_ClassEntity_IdAndAcademicClassAssignment_AcademicYear_IdOrderByGrandTotalDesc(
                                examSetupId, aca.getClassEntity().getId(), aca.getAcademicYear().getId()))
                .orElse(List.of());

        // Rows come in grand-total order but carry the stored class rank. That rank is null for
        // students who did not pass all subjects and reflects the last recalculateRankings run,
        // which ranks each timetable's rows apart; a named timetable lists only its own rows.
        return marks.stream()
                .filter(m -> ofTimetable(m, examTimetableId))
                .map(m -> RankingResponse.builder()
                        .rank(m.getClassRank())
                        .studentId(m.getStudent().getId())
                        .studentName(m.getStudent().getFirstName() + " " + m.getStudent().getLastName())
                        .rollNumber(m.getRollNumber())
                        .className(m.getAcademicClassAssignment().getClassEntity().getClassName())
                        .sectionName(m.getAcademicClassAssignment().getSection().getSectionName())
                        .totalMarks(m.getGrandTotal())
                        .maxMarks(m.getMaxGrandTotal())
                        .percentage(m.getPercentage())
                        .grade(m.getOverallGrade())
                        .isPassed(m.getIsAllPassed())
                        .build())
                .toList();
    }

    @Transactional(readOnly = true)
    public List<RankingResponse> getSectionRankings(Long examSetupId, Long academicClassAssignmentId, Long examTimetableId) {
        // The query loads all of the assignment's rows for the exam across timetables, in
        // grand-total order. ofTimetable then keeps one timetable's rows, or all of them when the
        // id is null, and each row carries its stored section rank, which is null for students who
        // did not pass all subjects.
        List<StudentExamMark> marks = studentExamMarkRepository
                .findByExamSetupIdAndAcademicClassAssignmentIdOrderByGrandTotalDesc(
                        examSetupId, academicClassAssignmentId);

        return marks.stream()
                .filter(m -> ofTimetable(m, examTimetableId))
                .map(m -> RankingResponse.builder()
                        .rank(m.getSectionRank())
                        .studentId(m.getStudent().getId())
                        .studentName(m.getStudent().getFirstName() + " " + m.getStudent().getLastName())
                        .rollNumber(m.getRollNumber())
                        .className(m.getAcademicClassAssignment().getClassEntity().getClassName())
                        .sectionName(m.getAcademicClassAssignment().getSection().getSectionName())
                        .totalMarks(m.getGrandTotal())
                        .maxMarks(m.getMaxGrandTotal())
                        .percentage(m.getPercentage())
                        .grade(m.getOverallGrade())
                        .isPassed(m.getIsAllPassed())
                        .build())
                .toList();
    }

    @Transactional(readOnly = true)
    public List<SubjectRankingResponse> getSubjectRankings(Long examSetupId,
                                                           Long academicClassAssignmentId,
                                                           Long examSubjectId,
                                                           Long examTimetableId) {
        // Rows come in obtained-total order for one exam subject and assignment, and each carries
        // the subject rank stored by the last recalculation.
        List<StudentSubjectMark> subjectMarks = studentSubjectMarkRepository
                .findByExamSubjectIdAndExamSetupIdAndAcademicClassAssignmentIdOrderByObtainedTotalDesc(
                        examSubjectId, examSetupId, academicClassAssignmentId);

        return subjectMarks.stream()
                .filter(sm -> ofTimetable(sm.getStudentExamMark(), examTimetableId))
                .map(sm -> SubjectRankingResponse.builder()
                        .rank(sm.getSubjectRank())
                        .studentId(sm.getStudentExamMark().getStudent().getId())
                        .studentName(sm.getStudentExamMark().getStudent().getFirstName() + " "
                                + sm.getStudentExamMark().getStudent().getLastName())
                        .rollNumber(sm.getStudentExamMark().getRollNumber())
                        .subjectName(sm.getExamSubject().getSubject() != null
                                ? sm.getExamSubject().getSubject().getSubjectName() : sm.getExamSubject().getSubjectName())
                        .subjectCode(sm.getExamSubject().getSubject() != null ? sm.getExamSubject().getSubject().getSubjectcode() : null)
                        .subjectMarks(sm.getObtainedTotal())
                        .subjectMaxMarks(BigDecimal.valueOf(sm.getExamSubject().getTotalMarks().intValue()))
                        .subjectPercentage(sm.getPercentage())
                        .grade(sm.getGrade())
                        .build())
                .toList();
    }

    /** Every row matches a null timetable; otherwise only the rows of that timetable do. */
    private boolean ofTimetable(StudentExamMark mark, Long examTimetableId) {
        // A row without a timetable never matches a given id.
        return examTimetableId == null
                || (mark.getExamTimeTable() != null && examTimetableId.equals(mark.getExamTimeTable().getId()));
    }

    private BigDecimal safe(BigDecimal value) {
        // Used only in the subject tie check, so the sort still places nulls last while the
        // comparison treats them as zero.
        return value != null ? value : BigDecimal.ZERO;
    }
}
