/*
 * Records, recomputes, exports, imports, locks and publishes student exam marks for one class
 * section. Each mark-entry path runs the same sequence: resolve the exam setup and section, check
 * the signed-in account's role and the record's lock state, find or build the student's mark
 * record, recompute subject and overall results, save, and ask the ranking service to re-rank the
 * section. A record is keyed by student, exam setup and section, and optionally by exam timetable.
 * The CSV template writes header cells carrying subject and splitup IDs, and the upload parser
 * reads them back to rebuild requests. Records start or fall back to DRAFT on entry, become LOCKED
 * through lockResults, and become PUBLISHED through publishResults.
 */
package com.solledex.NambaSchool.ExamMarkEntry;

import com.solledex.NambaSchool.ExamSetUp.ExamSetup;
import com.solledex.NambaSchool.ExamSetUp.ExamSetupRepository;
import com.solledex.NambaSchool.ExamSetUp.ExamSubject;
import com.solledex.NambaSchool.ExamSetUp.ExamSubjectRepository;
import com.solledex.NambaSchool.ExamSetUp.GradeSetupRepository;
import com.solledex.NambaSchool.ExamSetUp.MarkSplitup;
import com.solledex.NambaSchool.Main.AcademicClassAssignment;
import com.solledex.NambaSchool.Main.StudentClassAssignment;
import com.solledex.NambaSchool.MainRepository.AcademicClassAssignmentRepository;
import com.solledex.NambaSchool.MainRepository.StudentClassAssignmentRepository;
import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;
import com.solledex.NambaSchool.exception.ResourceNotFoundException;
import com.solledex.NambaSchool.exception.ValidationException;
import com.solledex.NambaSchool.studentRegister.Student;
import com.solledex.NambaSchool.user.Role;

import jakarta.servlet.http.HttpServletResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVPrinter;
import org.apache.commons.csv.CSVRecord;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

@Service
@RequiredArgsConstructor
@Slf4j
public class MarkEntryService {

    private final StudentExamMarkRepository studentExamMarkRepository;
    private final StudentSubjectMarkRepository studentSubjectMarkRepository;
    private final StudentMarkSplitupRepository studentMarkSplitupRepository;
    private final ExamSetupRepository examSetupRepository;
    private final ExamSubjectRepository examSubjectRepository;
    private final MarkSplitupRepository markSplitupRepository;
    private final StudentClassAssignmentRepository studentClassAssignmentRepository;
    /**
     * Turns a percentage into a grade string for an exam setup. It is called only when
     * gradeSetupRepository reports grade bands for that setup.
     */
    private final GradeCalculationService gradeCalculationService;
    private final GradeSetupRepository gradeSetupRepository;
    /**
     * Re-ranks a section after marks change. It is called once per single save, or once per
     * distinct section and timetable pair in a bulk save.
     */
    private final RankCalculationService rankCalculationService;
    private final AcademicClassAssignmentRepository academicClassAssignmentRepository;
    private final com.solledex.NambaSchool.studentRegister.StudentRepository studentRepository;
    private final com.solledex.NambaSchool.timetablesasignment.ClassTimetableAssignmentRepository classTimetableAssignmentRepository;
    private final com.solledex.NambaSchool.examTimetable.ExamTimeTableRepository examTimeTableRepository;

    // ===== Save/Update Marks =====
    @Transactional
    public ApplicationResponse<MarkEntryResponse> saveOrUpdateMarks(MarkEntryRequest request) {

        System.err.println("===== START saveOrUpdateMarks =====");
        System.err.println("StudentId: {}" + request.getStudentId());
        System.err.println("ExamSetupId: {}" + request.getExamSetupId());
        System.err.println("AcademicClassAssignmentId: {}" + request.getAcademicClassAssignmentId());

        // The catch only logs and rethrows, so the same exception still propagates. Because the
        // method declares no checked exceptions it is unchecked, and Spring rolls back every write
        // this call made.
        try {
            // Load exam setup
            System.err.println("Fetching ExamSetup...");
            // A missing setup or section fails with a plain RuntimeException here, unlike the
            // ResourceNotFoundException the CSV methods use for the same lookups.
            ExamSetup examSetup = examSetupRepository.findById(request.getExamSetupId())
                    .orElseThrow(() -> new RuntimeException("Exam setup not found"));
            System.err.println("ExamSetup found: {}" + examSetup.getId());

            // Load academic class assignment
            System.err.println("Fetching AcademicClassAssignment...");
            AcademicClassAssignment aca = academicClassAssignmentRepository.findById(request.getAcademicClassAssignmentId())
                    .orElseThrow(() -> new RuntimeException("Academic class assignment not found"));
            System.err.println("AcademicClassAssignment found: {}" + aca.getId());

            // Validate marks before processing
            System.err.println("Validating marks...");
            // Looks up each requested exam subject, so an unknown examSubjectId stops the save
            // before any permission check or write.
            validateMarks(request);
            System.err.println("Validation completed");

            // Status and permission checks
            List<Long> subjectIds = request.getSubjectMarks().stream()
                    .map(SubjectMarkRequest::getExamSubjectId)
                    .toList();
            // Runs before the existing record is loaded below, but reads that same record itself.
            // It refuses edits to PUBLISHED marks, and to subjects locked against anyone but the
            // class teacher. Admin roles skip all of these checks.
            checkMarkEntryPermissions(request.getExamSetupId(), request.getAcademicClassAssignmentId(), subjectIds, request.getStudentId(), request.getExamTimetableId());

            // Find or create StudentExamMark
            System.err.println("Checking existing StudentExamMark...");
            StudentExamMark examMark;
            // With a timetable ID the lookup is narrowed to that timetable, so one student can
            // hold a separate record per timetable for the same exam and section. Without one, the
            // three-key lookup is used.
            if (request.getExamTimetableId() != null) {
                examMark = studentExamMarkRepository
                        .findByStudentIdAndExamSetupIdAndAcademicClassAssignmentIdAndExamTimeTable_Id(
                                request.getStudentId(),
                                request.getExamSetupId(),
                                request.getAcademicClassAssignmentId(),
                                request.getExamTimetableId())
                        .orElse(null);
            } else {
                examMark = studentExamMarkRepository
                        .findByStudentIdAndExamSetupIdAndAcademicClassAssignmentId(
                                request.getStudentId(),
                                request.getExamSetupId(),
                                request.getAcademicClassAssignmentId())
                        .orElse(null);
            }

            // Fetched only to copy the roll number. If no class assignment row exists, the record
            // keeps whatever roll number it already had.
            StudentClassAssignment sca = studentClassAssignmentRepository
                    .findByStudentIdAndAcademicClassAssignmentId(
                            request.getStudentId(),
                            request.getAcademicClassAssignmentId());

            // A new record is built as DRAFT with its subject and splitup children. An existing
            // one is merged in place and pushed back to DRAFT, even if it was LOCKED or PUBLISHED,
            // because admins pass the permission check for any status.
            if (examMark == null) {

                System.err.println("No existing record found. Creating new.");
                examMark = createNewExamMark(request, examSetup, aca);

            } else {

                System.err.println("Existing record found. Updating.");
                // Subjects not named in the request keep their previous marks and lock flags.
                // Named subjects are unlocked and overwritten.
                updateExamMark(examMark, request);
                // Re-entering marks resets status to DRAFT
                examMark.setStatus(MarkEntryStatus.DRAFT);
            }

            if (sca != null) {
                examMark.setRollNumber(sca.getRollNumber());
            }

            // Calculate total, percentage, grade, pass/fail
            System.err.println("Calculating results...");
            // Must follow the merge, so that totals cover both the new marks and any earlier
            // subjects the request left out.
            calculateAndSetResults(examMark);

            // Save
            System.err.println("Saving StudentExamMark...");
            // Saved before re-ranking so the ranking service sees the new totals. The timetable ID
            // passed on comes from the saved row, which can differ from the request when the
            // requested timetable ID did not resolve.
            StudentExamMark saved = studentExamMarkRepository.save(examMark);

            // Trigger rank recalculation for the saved row's timetable
            rankCalculationService.recalculateRankings(
                    request.getExamSetupId(),
                    request.getAcademicClassAssignmentId(),
                    saved.getExamTimeTable() != null ? saved.getExamTimeTable().getId() : null
            );

            System.err.println("===== SUCCESS saveOrUpdateMarks =====");

            return ApplicationResponse.success(
                    "Marks saved successfully",
                    mapToResponse(examMark)
            );

        } catch (Exception e) {
            log.error("ERROR in saveOrUpdateMarks", e);
            throw e;
        }
    }

    /**
     * Applies the single-save steps to each request inside one transaction. A failure on any
     * request rolls back every row saved before it, and no ranking runs.
     */
    @Transactional
    public ApplicationResponse<List<MarkEntryResponse>> saveOrUpdateMarksBulk(List<MarkEntryRequest> requests) {
        System.err.println("===== START saveOrUpdateMarksBulk =====");
        // Null or empty input returns success with an empty list and triggers no ranking.
        if (requests == null || requests.isEmpty()) return ApplicationResponse.success("No marks to save", List.of());

        try {
            List<MarkEntryResponse> responses = new ArrayList<>();
            // Ranking below uses the first request's exam setup for every pair. A batch that mixes
            // exam setups is therefore ranked under that first ID only.
            Long examSetupId = null;
            // Collects distinct (section ID, timetable ID) pairs. Arrays.asList gives value
            // equality for de-duplication and, unlike List.of, accepts the null timetable ID. The
            // LinkedHashSet keeps the first-seen order for the ranking calls.
            Set<List<Long>> sectionTimetables = new LinkedHashSet<>();

            for (MarkEntryRequest request : requests) {
                if (examSetupId == null) examSetupId = request.getExamSetupId();

                // Unlike the single save, validation and permission checks run here before the
                // setup and section are loaded. For each row, an unknown subject or an access
                // failure therefore surfaces before a missing setup does.
                validateMarks(request);
                List<Long> subjectIds = request.getSubjectMarks().stream()
                        .map(SubjectMarkRequest::getExamSubjectId)
                        .toList();
                checkMarkEntryPermissions(request.getExamSetupId(), request.getAcademicClassAssignmentId(), subjectIds, request.getStudentId(), request.getExamTimetableId());

                ExamSetup examSetup = examSetupRepository.findById(request.getExamSetupId())
                        .orElseThrow(() -> new RuntimeException("Exam setup not found"));
                AcademicClassAssignment aca = academicClassAssignmentRepository.findById(request.getAcademicClassAssignmentId())
                        .orElseThrow(() -> new RuntimeException("Academic class assignment not found"));

                StudentExamMark examMark;
                if (request.getExamTimetableId() != null) {
                    examMark = studentExamMarkRepository
                            .findByStudentIdAndExamSetupIdAndAcademicClassAssignmentIdAndExamTimeTable_Id(
                                    request.getStudentId(), request.getExamSetupId(),
                                    request.getAcademicClassAssignmentId(), request.getExamTimetableId())
                            .orElse(null);
                } else {
                    examMark = studentExamMarkRepository
                            .findByStudentIdAndExamSetupIdAndAcademicClassAssignmentId(
                                    request.getStudentId(), request.getExamSetupId(),
                                    request.getAcademicClassAssignmentId())
                            .orElse(null);
                }

                StudentClassAssignment sca = studentClassAssignmentRepository
                        .findByStudentIdAndAcademicClassAssignmentId(request.getStudentId(), request.getAcademicClassAssignmentId());

                if (examMark == null) {
                    examMark = createNewExamMark(request, examSetup, aca);
                } else {
                    // Same merge-then-DRAFT rule as the single save, including the subject unlock
                    // inside updateExamMark.
                    updateExamMark(examMark, request);
                    examMark.setStatus(MarkEntryStatus.DRAFT);
                }
                if (sca != null) examMark.setRollNumber(sca.getRollNumber());

                calculateAndSetResults(examMark);
                StudentExamMark saved = studentExamMarkRepository.save(examMark);
                // For example, ten students of section 5 under timetable 9 add the pair [5, 9] ten
                // times, which yields a single ranking call after the loop.
                sectionTimetables.add(Arrays.asList(request.getAcademicClassAssignmentId(),
                        saved.getExamTimeTable() != null ? saved.getExamTimeTable().getId() : null));
                // Responses are mapped from the saved entities, in request order.
                responses.add(mapToResponse(saved));
            }

            // Ranking is deferred until every row is saved, so each section is ranked once against
            // its final totals rather than once per student.
            if (examSetupId != null) {
                for (List<Long> sectionTimetable : sectionTimetables) {
                    rankCalculationService.recalculateRankings(examSetupId, sectionTimetable.get(0), sectionTimetable.get(1));
                }
            }

            System.err.println("===== SUCCESS saveOrUpdateMarksBulk =====");
            return ApplicationResponse.success("Bulk marks saved successfully", responses);

        } catch (Exception e) {
            log.error("ERROR in saveOrUpdateMarksBulk", e);
            throw e;
        }
    }

    /**
     * Writes a CSV for the section's active students, with one column per selected subject or
     * splitup, prefilled with existing marks. uploadMarksCsv can read the file back.
     */
    @Transactional(readOnly = true)
    public void downloadTemplateCsv(Long examSetupId, Long academicClassAssignmentId, Long examSubjectId, Long examTimetableId, HttpServletResponse response) throws IOException {
        log.info("GET downloadTemplateCsv - Exam: {}, ACA: {}, Subject: {}, Timetable: {}", examSetupId, academicClassAssignmentId, examSubjectId, examTimetableId);

        ExamSetup examSetup = examSetupRepository.findById(examSetupId)
                .orElseThrow(() -> new ResourceNotFoundException("Exam setup not found"));
        AcademicClassAssignment aca = academicClassAssignmentRepository.findById(academicClassAssignmentId)
                .orElseThrow(() -> new ResourceNotFoundException("Academic class assignment not found"));

        // Only active enrolments get rows, in the order the repository returns them.
        List<StudentClassAssignment> students = studentClassAssignmentRepository.findByAcademicClassAssignmentIdAndIsActiveTrue(academicClassAssignmentId);
        // With a timetable ID, only that timetable's records prefill the cells; without one,
        // records from every timetable of the exam and section are read.
        List<StudentExamMark> existingMarks;
        if (examTimetableId != null) {
            existingMarks = studentExamMarkRepository.findByExamSetupIdAndAcademicClassAssignmentIdAndExamTimeTable_Id(examSetupId, academicClassAssignmentId, examTimetableId);
        } else {
            existingMarks = studentExamMarkRepository.findByExamSetupIdAndAcademicClassAssignmentId(examSetupId, academicClassAssignmentId);
        }

        // Maps student ID to cell key to cell text. Keys match the columnKeys built below:
        // "subjectId_splitupId" for splitup columns and "subjectId" for whole-subject columns. For
        // example, subject 12 with splitup 34 gives the key "12_34".
        Map<Long, Map<String, String>> studentMarksMap = new HashMap<>();
        for (StudentExamMark sem : existingMarks) {
            Map<String, String> marksMap = new HashMap<>();
            for (StudentSubjectMark ssm : sem.getSubjectMarks()) {
                Long subjectId = ssm.getExamSubject().getId();
                // A subject mark with splitups fills only splitup cells. An absent entry prints
                // "A", and a null mark leaves the cell blank.
                if (ssm.getSplitupMarks() != null && !ssm.getSplitupMarks().isEmpty()) {
                    for (StudentMarkSplitup sms : ssm.getSplitupMarks()) {
                        Long splitupId = sms.getMarkSplitup().getId();
                        String key = subjectId + "_" + splitupId;
                        if (Boolean.TRUE.equals(sms.getIsAbsent())) {
                            marksMap.put(key, "A");
                        } else if (sms.getObtainedMarks() != null) {
                            marksMap.put(key, sms.getObtainedMarks().toString());
                        }
                    }
                } else {
                    if (Boolean.TRUE.equals(ssm.getIsAbsent())) {
                        marksMap.put(String.valueOf(subjectId), "A");
                    } else if (ssm.getObtainedTotal() != null) {
                        marksMap.put(String.valueOf(subjectId), ssm.getObtainedTotal().toString());
                    }
                }
            }
            // If a student has several records, which can happen across timetables when none is
            // filtered, the record read last replaces the earlier ones.
            studentMarksMap.put(sem.getStudent().getId(), marksMap);
        }

        response.setContentType("text/csv");
        // Whitespace runs in the class and exam names become underscores. For example, class
        // "Grade 5" and exam "Mid Term" give Mark_Entry_Template_Grade_5_Mid_Term.csv.
        String fileName = String.format("Mark_Entry_Template_%s_%s.csv",
                aca.getClassEntity().getClassName().replaceAll("\\s+", "_"),
                examSetup.getExamsLists().getExamName().replaceAll("\\s+", "_"));
        response.setHeader("Content-Disposition", "attachment; filename=" + fileName);

        // try-with-resources closes the printer after the rows are written.
        try (CSVPrinter csvPrinter = new CSVPrinter(response.getWriter(), CSVFormat.DEFAULT)) {
            List<String> headers = new ArrayList<>();
            headers.add("Roll Number");
            headers.add("Student Name");

            // columnKeys runs parallel to headers, index for index, so each data cell is looked up
            // by its header position. The first two entries only hold the places of the fixed
            // columns.
            List<String> columnKeys = new ArrayList<>();
            columnKeys.add("Roll Number");
            columnKeys.add("Student Name");

            for (ExamSubject subject : examSetup.getSubjects()) {
                // The filter accepts either the exam subject's own ID or its core subject's ID. A
                // null filter keeps every subject of the setup.
                if (examSubjectId != null) {
                    boolean matchesExamSubjectId = subject.getId().equals(examSubjectId);
                    boolean matchesCoreSubjectId = subject.getSubject() != null && subject.getSubject().getId().equals(examSubjectId);
                    if (!matchesExamSubjectId && !matchesCoreSubjectId) {
                        continue;
                    }
                }

                String subjectName = subject.getSubject() != null ?
                        subject.getSubject().getSubjectName() : subject.getSubjectName();

                if (subject.getMarkSplitups() != null && !subject.getMarkSplitups().isEmpty()) {
                    for (MarkSplitup splitup : subject.getMarkSplitups()) {
                        // The header embeds the maximum and the ID pair in the exact "(Max: n)"
                        // and "(ID: a_b)" forms that uploadMarksCsv parses, for example "Science -
                        // Theory (Max: 70) (ID: 12_34)". Changing this text changes what uploads
                        // accept.
                        headers.add(String.format("%s - %s (Max: %d) (ID: %d_%d)",
                                subjectName,
                                splitup.getType(),
                                splitup.getMaxMarks(),
                                subject.getId(), splitup.getId()));
                        columnKeys.add(subject.getId() + "_" + splitup.getId());
                    }
                } else {
                    // A subject without splitups gets one column whose maximum is the subject's
                    // totalMarks, for example "Maths (Max: 100) (ID: 12)".
                    headers.add(String.format("%s (Max: %d) (ID: %d)",
                            subjectName,
                            subject.getTotalMarks(),
                            subject.getId()));
                    columnKeys.add(String.valueOf(subject.getId()));
                }
            }
            csvPrinter.printRecord(headers);

            for (StudentClassAssignment sca : students) {
                List<String> row = new ArrayList<>();
                // A null roll number prints as blank; uploadMarksCsv reports such a row as missing
                // its roll number.
                row.add(sca.getRollNumber() != null ? sca.getRollNumber() : "");
                row.add(sca.getStudent().getFirstName() + " " + sca.getStudent().getLastName());

                Long studentId = sca.getStudent().getId();
                Map<String, String> marksMap = studentMarksMap.get(studentId);

                // Starts at 2 to skip the roll number and name. A student with no record, or with
                // no value for a key, gets blank cells.
                for (int i = 2; i < headers.size(); i++) {
                    String key = columnKeys.get(i);
                    String markVal = marksMap != null ? marksMap.get(key) : null;
                    row.add(markVal != null ? markVal : "");
                }
                csvPrinter.printRecord(row);
            }
            csvPrinter.flush();
        }
    }

    /**
     * Turns each CSV row into one MarkEntryRequest and passes them all to saveOrUpdateMarksBulk,
     * all or nothing. Any header or row error rejects the whole file before a single mark is
     * saved.
     */
    @Transactional
    public ApplicationResponse<List<MarkEntryResponse>> uploadMarksCsv(MultipartFile file, Long examSetupId, Long academicClassAssignmentId, Long examTimetableId) {
        log.info("Parsing CSV for Exam: {}, ACA: {}, Timetable: {}", examSetupId, academicClassAssignmentId, examTimetableId);

        ExamSetup examSetup = examSetupRepository.findById(examSetupId)
                .orElseThrow(() -> new ResourceNotFoundException("Exam setup not found"));
        AcademicClassAssignment aca = academicClassAssignmentRepository.findById(academicClassAssignmentId)
                .orElseThrow(() -> new ResourceNotFoundException("Academic class assignment not found"));

        List<MarkEntryRequest> requests = new ArrayList<>();
        List<String> errors = new ArrayList<>();

        // Decodes as UTF-8. The first record is the header, header lookups ignore case, and cell
        // values are trimmed.
        try (BufferedReader fileReader = new BufferedReader(new InputStreamReader(file.getInputStream(), "UTF-8"));
             CSVParser csvParser = new CSVParser(fileReader, CSVFormat.DEFAULT.withFirstRecordAsHeader().withIgnoreHeaderCase().withTrim())) {

            // getRecords reads every data row into memory before any row is processed.
            Map<String, Integer> headerMap = csvParser.getHeaderMap();
            List<CSVRecord> csvRecords = csvParser.getRecords();

            // Local holder for what one mark column's header encodes: the subject ID, an optional
            // splitup ID, the exact header text used for cell lookup, and the maximum used for
            // range checks.
            class ColumnInfo {
                Long subjectId; Long splitupId; String columnName; Integer maxMarks;
            }

            List<ColumnInfo> columns = new ArrayList<>();

            for (Map.Entry<String, Integer> entry : headerMap.entrySet()) {
                String columnName = entry.getKey();
                // The two fixed columns are skipped. Every other column must carry an ID tag, or
                // it is reported as an error.
                if (columnName.equalsIgnoreCase("Roll Number") || columnName.equalsIgnoreCase("Student Name")) continue;

                if (columnName.contains("(ID: ") && columnName.contains(")")) {
                    try {
                        // Example: for "Science - Theory (Max: 70) (ID: 12_34)", the text after
                        // the last "(ID: " up to the last ")" is "12_34". It splits into subject
                        // 12 and splitup 34, while "(ID: 12)" gives subject 12 and no splitup.
                        int idStart = columnName.lastIndexOf("(ID: ") + 5;
                        int idEnd = columnName.lastIndexOf(")");
                        String idStr = columnName.substring(idStart, idEnd);
                        
                        // The maximum is read from after the last "(Max: " up to the next ")". Any
                        // exception in this block becomes an invalid-header error for that column
                        // instead of aborting the parse.
                        int maxStart = columnName.lastIndexOf("(Max: ") + 6;
                        int maxEnd = columnName.indexOf(")", maxStart);
                        Integer maxMarks = Integer.parseInt(columnName.substring(maxStart, maxEnd).trim());
                        
                        ColumnInfo info = new ColumnInfo();
                        info.columnName = columnName;
                        info.maxMarks = maxMarks;
                        
                        if (idStr.contains("_")) {
                            String[] parts = idStr.split("_");
                            info.subjectId = Long.parseLong(parts[0]);
                            info.splitupId = Long.parseLong(parts[1]);
                        } else {
                            info.subjectId = Long.parseLong(idStr);
                        }
                        
                        columns.add(info);
                    } catch (Exception e) {
                        errors.add("Invalid column header format: " + columnName);
                    }
                } else {
                    errors.add("Column header missing ID: " + columnName);
                }
            }

            // Header problems stop processing here, before any row is read, so the caller sees
            // only header errors.
            if (!errors.isEmpty()) {
                throw new ValidationException("CSV Header validation failed", errors);
            }

            // Messages number rows as rowNum + 2 because the header is file row 1. The first data
            // row, index 0, is reported as row 2.
            for (int rowNum = 0; rowNum < csvRecords.size(); rowNum++) {
                CSVRecord record = csvRecords.get(rowNum);
                // If the file has no Roll Number column, CSVRecord.get throws and the generic
                // catch below reports it as a parse failure.
                String rollNumber = record.get("Roll Number");
                if (rollNumber == null || rollNumber.trim().isEmpty()) {
                    errors.add(String.format("Row %d: Roll Number is missing", rowNum + 2));
                    continue;
                }

                // A roll number matches after trimming the cell and ignoring case, and only among
                // this section's active students. If two students share a roll number, the first
                // one returned wins.
                Optional<StudentClassAssignment> studentOpt = studentClassAssignmentRepository
                        .findByAcademicClassAssignmentIdAndIsActiveTrue(academicClassAssignmentId)
                        .stream()
                        .filter(s -> rollNumber.trim().equalsIgnoreCase(s.getRollNumber()))
                        .findFirst();

                if (studentOpt.isEmpty()) {
                    errors.add(String.format("Row %d: Student with Roll Number '%s' not found in this class assignment", rowNum + 2, rollNumber));
                    continue;
                }

                StudentClassAssignment sca = studentOpt.get();
                Long studentId = sca.getStudent().getId();

                // Groups columns by subject, so several splitup columns of one subject build a
                // single SubjectMarkRequest.
                Map<Long, SubjectMarkRequest> subjectRequestsMap = new HashMap<>();

                for (ColumnInfo col : columns) {
                    String markValStr = record.get(col.columnName);
                    BigDecimal obtainedMarks = null;
                    boolean isAbsent = false;
                    
                    // "A", "ABS" or "Absent" in any case marks the cell absent. A blank cell
                    // leaves the mark null and not absent, and any other text must parse as a
                    // decimal.
                    if (markValStr != null) {
                        markValStr = markValStr.trim();
                        if (markValStr.equalsIgnoreCase("A") || markValStr.equalsIgnoreCase("ABS") || markValStr.equalsIgnoreCase("Absent")) {
                            isAbsent = true;
                        } else if (!markValStr.isEmpty()) {
                            try {
                                obtainedMarks = new BigDecimal(markValStr);
                                // Out-of-range values are recorded as errors but still go into the
                                // request, and the error list blocks the save later. For example,
                                // 85 in a "(Max: 80)" column is an error, while 80 and 0 pass.
                                if (obtainedMarks.compareTo(BigDecimal.ZERO) < 0 || obtainedMarks.compareTo(BigDecimal.valueOf(col.maxMarks)) > 0) {
                                    errors.add(String.format("Row %d: Marks '%s' for '%s' exceeds range [0, %d]",
                                            rowNum + 2, markValStr, col.columnName, col.maxMarks));
                                }
                            } catch (NumberFormatException e) {
                                errors.add(String.format("Row %d: Invalid marks format '%s' for column '%s'", rowNum + 2, markValStr, col.columnName));
                            }
                        }
                    }

                    // The request for a subject is created by the first column seen for it.
                    // isAbsent starts false and is overwritten only by a whole-subject column.
                    SubjectMarkRequest subReq = subjectRequestsMap.computeIfAbsent(col.subjectId, k -> {
                        SubjectMarkRequest r = new SubjectMarkRequest();
                        r.setExamSubjectId(col.subjectId);
                        r.setSplitupMarks(new ArrayList<>());
                        r.setIsAbsent(false); // Initialize
                        return r;
                    });

                    // Splitup columns add one splitup entry each. A whole-subject column sets the
                    // subject's total and absent flag directly.
                    if (col.splitupId != null) {
                        SplitupMarkRequest splitReq = new SplitupMarkRequest();
                        splitReq.setMarkSplitupId(col.splitupId);
                        splitReq.setObtainedMarks(obtainedMarks);
                        splitReq.setIsAbsent(isAbsent);
                        subReq.getSplitupMarks().add(splitReq);
                    } else {
                        subReq.setObtainedTotal(obtainedMarks);
                        subReq.setIsAbsent(isAbsent);
                    }
                }

                MarkEntryRequest req = new MarkEntryRequest();
                req.setStudentId(studentId);
                req.setExamSetupId(examSetupId);
                req.setExamTimetableId(examTimetableId);
                req.setAcademicClassAssignmentId(academicClassAssignmentId);
                req.setSubjectMarks(new ArrayList<>(subjectRequestsMap.values()));
                requests.add(req);
            }

            // Row errors from across the whole file are reported together, and nothing is saved.
            if (!errors.isEmpty()) {
                throw new ValidationException("CSV Row validation failed", errors);
            }

            // Runs inside this method's transaction, and applies its own per-row validation,
            // permission and lock checks.
            return saveOrUpdateMarksBulk(requests);

        } catch (ValidationException ve) {
            // ValidationException passes through unchanged, whether it comes from the header, a
            // row, or the permission checks in the save. Any other failure, including a not-found
            // error during the save, is rethrown as a RuntimeException carrying its message.
            throw ve;
        } catch (Exception e) {
            log.error("Failed to parse mark entry CSV", e);
            throw new RuntimeException("Failed to parse CSV file: " + e.getMessage());
        }
    }
    /**
     * Builds an unsaved DRAFT record with one subject mark per requested subject. Subjects with
     * splitups get splitup rows and leave their total to calculateAndSetResults; others copy the
     * total and absent flag from the request.
     */
    private StudentExamMark createNewExamMark(MarkEntryRequest request, ExamSetup examSetup, AcademicClassAssignment aca) {

        // The student must exist, but an unknown timetable ID becomes null rather than failing.
        Student student = studentRepository.findById(request.getStudentId())
                .orElseThrow(() -> new ResourceNotFoundException(
                        "Student not found with ID: " + request.getStudentId()));

        com.solledex.NambaSchool.examTimetable.ExamTimeTable examTimeTable = null;
        if (request.getExamTimetableId() != null) {
            examTimeTable = examTimeTableRepository.findById(request.getExamTimetableId()).orElse(null);
        }

        StudentExamMark examMark = StudentExamMark.builder()
                .student(student)
                .examSetup(examSetup)
                .academicClassAssignment(aca)
                .examTimeTable(examTimeTable)
                .status(MarkEntryStatus.DRAFT)
                .build();

        for (SubjectMarkRequest subjectReq : request.getSubjectMarks()) {
            // orElseThrow without a supplier throws NoSuchElementException for an unknown subject
            // or splitup ID.
            ExamSubject examSubject = examSubjectRepository.findById(subjectReq.getExamSubjectId()).orElseThrow();

            StudentSubjectMark subjectMark = StudentSubjectMark.builder()
                    .examSubject(examSubject)
                    .isAbsent(false)
                    .isLocked(false)
                    .build();

            if (subjectReq.getSplitupMarks() != null && !subjectReq.getSplitupMarks().isEmpty()) {

                for (SplitupMarkRequest splitupReq : subjectReq.getSplitupMarks()) {

                    MarkSplitup markSplitup = markSplitupRepository
                            .findById(splitupReq.getMarkSplitupId())
                            .orElseThrow();

                    StudentMarkSplitup splitupMark = StudentMarkSplitup.builder()
                            .markSplitup(markSplitup)
                            .obtainedMarks(splitupReq.getObtainedMarks())
                            .isAbsent(splitupReq.getIsAbsent())
                            .build();

                    subjectMark.addSplitupMark(splitupMark);
                }

            } else {
                subjectMark.setObtainedTotal(subjectReq.getObtainedTotal());
                subjectMark.setIsAbsent(subjectReq.getIsAbsent());
            }

            examMark.addSubjectMark(subjectMark);
        }

        return examMark;
    }
    /**
     * Merges the request into an existing record in place. Matching subjects and splitups are
     * overwritten and unknown ones are appended; nothing is removed, so a subject left out of the
     * request keeps its old marks and lock.
     */
    private void updateExamMark(StudentExamMark examMark, MarkEntryRequest request) {

        // A timetable ID that does not resolve leaves the record's current timetable in place.
        if (request.getExamTimetableId() != null) {
            com.solledex.NambaSchool.examTimetable.ExamTimeTable examTimeTable = examTimeTableRepository.findById(request.getExamTimetableId()).orElse(null);
            if (examTimeTable != null) {
                examMark.setExamTimeTable(examTimeTable);
            }
        }

        for (SubjectMarkRequest subjectReq : request.getSubjectMarks()) {
            // Subjects are matched by exam subject ID. A record holding two rows for the same
            // subject has only the first one updated.
            StudentSubjectMark subjectMark = examMark.getSubjectMarks()
                    .stream()
                    .filter(s -> s.getExamSubject().getId()
                            .equals(subjectReq.getExamSubjectId()))
                    .findFirst()
                    .orElse(null);

            if (subjectMark == null) {
                ExamSubject examSubject = examSubjectRepository
                        .findById(subjectReq.getExamSubjectId()).orElseThrow();

                subjectMark = StudentSubjectMark.builder()
                        .examSubject(examSubject)
                        .isAbsent(false)
                        .isLocked(false)
                        .build();
                examMark.addSubjectMark(subjectMark);
            } else {
                // Re-entering a subject unlocks it, so it must be locked again before the section
                // can be published.
                subjectMark.setIsLocked(false);
            }

            // The splitup branch updates only splitup rows. The subject total is recomputed from
            // them afterwards, and any obtainedTotal in the request is not applied.
            if (subjectReq.getSplitupMarks() != null && !subjectReq.getSplitupMarks().isEmpty()) {

                for (SplitupMarkRequest splitupReq : subjectReq.getSplitupMarks()) {

                    StudentMarkSplitup splitupMark = subjectMark.getSplitupMarks()
                            .stream()
                            .filter(s -> s.getMarkSplitup().getId()
                                    .equals(splitupReq.getMarkSplitupId()))
                            .findFirst()
                            .orElse(null);

                    if (splitupMark == null) {
                        MarkSplitup markSplitup = markSplitupRepository.findById(splitupReq.getMarkSplitupId()).orElseThrow();
                        splitupMark = StudentMarkSplitup.builder()
                                .markSplitup(markSplitup)
                                .obtainedMarks(splitupReq.getObtainedMarks())
                                .isAbsent(splitupReq.getIsAbsent())
                                .build();
                        subjectMark.addSplitupMark(splitupMark);
                    } else {
                        splitupMark.setObtainedMarks(splitupReq.getObtainedMarks());
                        splitupMark.setIsAbsent(splitupReq.getIsAbsent());
                    }
                }
            } else {
                subjectMark.setObtainedTotal(subjectReq.getObtainedTotal());
                subjectMark.setIsAbsent(subjectReq.getIsAbsent());
            }
        }
    }

    /**
     * Resolves each requested exam subject, so an unknown ID fails with a
     * ResourceNotFoundException naming it. request.getSubjectMarks() must be non-null for the loop
     * to run.
     */
    private void validateMarks(MarkEntryRequest request) {

        System.err.println("Inside validateMarks");

        List<String> errors = new ArrayList<>();

        for (SubjectMarkRequest subjectReq : request.getSubjectMarks()) {

            System.err.println("Validating subjectId: {}" + subjectReq.getExamSubjectId());

            ExamSubject examSubject = examSubjectRepository
                    .findById(subjectReq.getExamSubjectId())
                    .orElseThrow(() -> new ResourceNotFoundException(
                            "Exam Subject not found: " + subjectReq.getExamSubjectId()));

            System.err.println("Subject found: {}" + examSubject.getSubjectName());

            boolean hasSplitups = examSubject.getMarkSplitups() != null
                    && !examSubject.getMarkSplitups().isEmpty();

            System.err.println("Has splitups: {}" + hasSplitups);
        }
        if (!errors.isEmpty()) {
            log.error("Validation failed: {}", errors);
            throw new ValidationException("Mark validation failed", errors);
        }
    }

    /**
     * Decides whether the signed-in account may write marks for the given subjects, and throws
     * ValidationException when it may not. Checks run in order: authentication, the admin bypass,
     * the teacher requirement, the student record's publish and lock state, and finally subject
     * assignment for anyone who is not the class teacher.
     */
    private void checkMarkEntryPermissions(Long examSetupId, Long academicClassAssignmentId, List<Long> examSubjectIds, Long studentId, Long examTimetableId) {
        org.springframework.security.core.context.SecurityContext context = org.springframework.security.core.context.SecurityContextHolder.getContext();
        org.springframework.security.core.Authentication auth = context.getAuthentication();

        if (auth == null || !(auth.getPrincipal() instanceof com.solledex.NambaSchool.user.UserAccount)) {
            throw new ValidationException("Authentication required to save marks");
        }

        com.solledex.NambaSchool.user.UserAccount account = (com.solledex.NambaSchool.user.UserAccount) auth.getPrincipal();
        // Roles ADMIN and CLIENT, and any role whose name contains either word, count as admin
        // here. Admins skip every later check, including the published and locked guards.
        boolean isAdmin = account.getRole() != null && (account.getRole() == Role.ADMIN || account.getRole() == Role.CLIENT || account.getRole().name().contains("ADMIN") || account.getRole().name().contains("CLIENT"));

        if (isAdmin) return; // Admins always have permission

        if (account.getTeacher() == null) {
            throw new ValidationException("Access denied: only teachers or admins can enter marks");
        }

        Long teacherId = account.getTeacher().getId();

        AcademicClassAssignment aca = academicClassAssignmentRepository.findById(academicClassAssignmentId)
                .orElseThrow(() -> new ResourceNotFoundException("Academic class assignment not found"));

        // Class teacher status compares the account's teacher ID with the section's class teacher.
        // A section without a class teacher gives false.
        boolean isClassTeacher = aca.getClassTeacher() != null && aca.getClassTeacher().getId().equals(teacherId);

        // Granular Lock Check
        if (studentId != null) {
            // Checks the same record the save will touch, chosen by the same timetable rule. A
            // student with no record yet goes straight to the subject check.
            StudentExamMark examMark = (examTimetableId != null
                    ? studentExamMarkRepository.findByStudentIdAndExamSetupIdAndAcademicClassAssignmentIdAndExamTimeTable_Id(studentId, examSetupId, academicClassAssignmentId, examTimetableId)
                    : studentExamMarkRepository.findByStudentIdAndExamSetupIdAndAcademicClassAssignmentId(studentId, examSetupId, academicClassAssignmentId)).orElse(null);
            if (examMark != null) {
                if (examMark.getStatus() == MarkEntryStatus.PUBLISHED) {
                    throw new ValidationException("Marks are published and can only be modified by an Admin.");
                }

                for (Long examSubjectId : examSubjectIds) {
                    StudentSubjectMark subjectMark = examMark.getSubjectMarks().stream()
                            .filter(sm -> sm.getExamSubject().getId().equals(examSubjectId))
                            .findFirst().orElse(null);
                    // Only subjects in this request are checked. A locked subject blocks everyone
                    // except the class teacher, while the PUBLISHED check above blocks the class
                    // teacher too.
                    if (subjectMark != null && Boolean.TRUE.equals(subjectMark.getIsLocked()) && !isClassTeacher) {
                        ExamSubject locked = subjectMark.getExamSubject();
                        throw new ValidationException("Marks for subject " + (locked.getSubject() != null ? locked.getSubject().getSubjectName() : locked.getSubjectName()) + " are locked and can only be modified by the Class Teacher or Admin.");
                    }
                }
            }
        }

        // Class teachers may enter any subject. Other teachers need a timetable assignment linking
        // them, this section and the exam subject's core subject, and an exam subject with no core
        // subject is refused for them.
        if (!isClassTeacher) {
            for (Long examSubjectId : examSubjectIds) {
                ExamSubject examSubject = examSubjectRepository.findById(examSubjectId)
                        .orElseThrow(() -> new ResourceNotFoundException("Exam subject not found: " + examSubjectId));

                Long coreSubjectId = examSubject.getSubject() != null ? examSubject.getSubject().getId() : null;
                if (coreSubjectId == null) {
                    throw new ValidationException("Subject mapping is missing for exam subject: " + examSubject.getSubjectName());
                }

                boolean hasAssignedSubject = classTimetableAssignmentRepository
                        .existsByTeacherIdAndAcademicClassAssignmentIdAndSubjectId(
                                teacherId,
                                academicClassAssignmentId,
                                coreSubjectId
                        );

                if (!hasAssignedSubject) {
                    throw new ValidationException("You do not have permission to enter marks for subject: " + examSubject.getSubjectName());
                }
            }
        }
    }
    /**
     * Recomputes each subject's total, percentage, grade and pass flag, then the record's grand
     * total, maximum, percentage, overall grade and all-passed flag. It works only from entity
     * state already attached to examMark.
     */
    private void calculateAndSetResults(StudentExamMark examMark) {

        BigDecimal grandTotal = BigDecimal.ZERO;
        BigDecimal maxGrandTotal = BigDecimal.ZERO;
        boolean allPassed = true;

        Long examSetupId = examMark.getExamSetup().getId();
        // Checked once per record. When no grade bands exist for the setup, subject and overall
        // grades are not set and keep any earlier value.
        boolean gradeExists = gradeSetupRepository.existsByExamSetupId(examSetupId);

        for (StudentSubjectMark subjectMark : examMark.getSubjectMarks()) {

            ExamSubject examSubject = subjectMark.getExamSubject();
            BigDecimal subjectTotal = BigDecimal.ZERO;

            if (subjectMark.getSplitupMarks() != null
                    && !subjectMark.getSplitupMarks().isEmpty()) {

                // Absent splitups and null marks add nothing. For example, theory 56 plus
                // practical 24 gives 80; with practical absent the total would be 56.
                subjectTotal = subjectMark.getSplitupMarks().stream()
                        .filter(s -> !Boolean.TRUE.equals(s.getIsAbsent())) // exclude absent splitups
                        .map(StudentMarkSplitup::getObtainedMarks)
                        .filter(Objects::nonNull)
                        .reduce(BigDecimal.ZERO, BigDecimal::add);
            } else {
                if (!Boolean.TRUE.equals(subjectMark.getIsAbsent())) {
                    subjectTotal = subjectMark.getObtainedTotal() != null ? subjectMark.getObtainedTotal() : BigDecimal.ZERO;
                } else {
                    subjectTotal = BigDecimal.ZERO;
                }
            }

            // Stored back on the subject so the response and any later reads show the computed
            // total.
            subjectMark.setObtainedTotal(subjectTotal);

            // calculate subject percentage based on actual totalMarks
            if (examSubject.getTotalMarks() != null && examSubject.getTotalMarks() > 0) {

                // Two decimals, rounded half-up. For example, 80 of 100 gives 80.00, and 47 of 60
                // gives 4700 / 60 = 78.333…, which becomes 78.33.
                BigDecimal subjectPercentage =
                        subjectTotal
                                .multiply(BigDecimal.valueOf(100))
                                .divide(
                                        BigDecimal.valueOf(examSubject.getTotalMarks()),
                                        2,
                                        RoundingMode.HALF_UP
                                );

                subjectMark.setPercentage(subjectPercentage);

                // calculate grade for subject if setup exists
                if (gradeExists) {
                    String subjectGrade = gradeCalculationService.calculateGrade(
                            subjectPercentage,
                            examSetupId
                    );
                    subjectMark.setGrade(subjectGrade);
                }

            } else {
                // A missing or zero totalMarks gives 0 percent and skips the subject grade.
                subjectMark.setPercentage(BigDecimal.ZERO);
            }

            // totals
            maxGrandTotal = maxGrandTotal.add(
                    BigDecimal.valueOf(safeInt(examSubject.getTotalMarks()))
            );

            // The maximum adds each subject's totalMarks even when the student is absent, so
            // absence lowers the percentage; a null totalMarks adds 0. For example, subjects out
            // of 100 and 50 with totals 80 and 30 give 110 of 150.
            grandTotal = grandTotal.add(subjectTotal);

            // subject pass/fail logic
            boolean subjectPassed;

            boolean hasSplitups = subjectMark.getSplitupMarks() != null && !subjectMark.getSplitupMarks().isEmpty();
            
            // With splitups, the subject's absent flag is derived: it is true only when every
            // splitup is absent. Any absent splitup fails the subject even if the remaining marks
            // reach passMarks.
            if (hasSplitups) {
                boolean allSplitupsAbsent = subjectMark.getSplitupMarks().stream()
                        .allMatch(s -> Boolean.TRUE.equals(s.getIsAbsent()));
                boolean anySplitupAbsent = subjectMark.getSplitupMarks().stream()
                        .anyMatch(s -> Boolean.TRUE.equals(s.getIsAbsent()));
                subjectMark.setIsAbsent(allSplitupsAbsent);

                if (allSplitupsAbsent) {
                    subjectMark.setIsAbsent(true);
                    subjectPassed = false;
                } else if (anySplitupAbsent) {
                    subjectPassed = false; // Fail if any component is marked absent
                } else if (subjectTotal.compareTo(BigDecimal.valueOf(safeInt(examSubject.getPassMarks()))) < 0) {
                    subjectPassed = false;
                } else {
                    subjectPassed = true;
                }
            } else if (Boolean.TRUE.equals(subjectMark.getIsAbsent())) {
                // A whole-subject mark flagged absent fails whatever its stored total, which is
                // zero in that case anyway.
                subjectPassed = false;
            } else if (subjectTotal.compareTo(
                    BigDecimal.valueOf(safeInt(examSubject.getPassMarks()))) < 0) {

                // A missing passMarks counts as 0 through safeInt, so any present, non-absent
                // total passes.
                subjectPassed = false;
            } else {
                subjectPassed = true;
            }

            subjectMark.setIsPassed(subjectPassed);

            // One failed subject fails the whole record. A record with no subject marks keeps
            // allPassed true and ends with 0 percent.
            if (!subjectPassed) {
                allPassed = false;
            }
        }

        // set exam totals
        examMark.setGrandTotal(grandTotal);
        examMark.setMaxGrandTotal(maxGrandTotal);

        // Overall percentage for the example above: 110 × 100 / 150 = 73.333…, which becomes
        // 73.33. The overall grade is looked up from this percentage with the same bands used for
        // subjects.
        if (maxGrandTotal.compareTo(BigDecimal.ZERO) > 0) {

            BigDecimal percentage =
                    grandTotal
                            .multiply(BigDecimal.valueOf(100))
                            .divide(maxGrandTotal, 2, RoundingMode.HALF_UP);

            examMark.setPercentage(percentage);

            // Grade bands are on the percentage scale, not the raw grand total.
            if (gradeExists) {
                String overallGrade = gradeCalculationService.calculateGrade(
                        percentage,
                        examSetupId
                );
                examMark.setOverallGrade(overallGrade);
            }

        } else {
            // With no positive maximum, the percentage is 0 and the overall grade is left
            // unchanged.
            examMark.setPercentage(BigDecimal.ZERO);
        }

        // exam pass/fail
        examMark.setIsAllPassed(allPassed);
    }
    /**
     * Treats a missing mark setting as 0 for sums and comparisons.
     */
    private int safeInt(Integer val) {
        return val != null ? val : 0;
    }
    /**
     * Delegates with a null timetable, which selects the three-key lookup.
     */
    @Transactional(readOnly = true)
    public ApplicationResponse<MarkEntryResponse> getStudentExamMarks(Long studentId, Long examSetupId, Long academicClassAssignmentId) {
        return getStudentExamMarks(studentId, examSetupId, academicClassAssignmentId, null);
    }

    /**
     * Returns error responses instead of throwing, both when no record exists and when the caller
     * may not see it yet.
     */
    @Transactional(readOnly = true)
    public ApplicationResponse<MarkEntryResponse> getStudentExamMarks(Long studentId, Long examSetupId, Long academicClassAssignmentId, Long examTimetableId) {
        Optional<StudentExamMark> optionalMark;
        if (examTimetableId != null) {
            optionalMark = studentExamMarkRepository.findByStudentIdAndExamSetupIdAndAcademicClassAssignmentIdAndExamTimeTable_Id(
                    studentId, examSetupId, academicClassAssignmentId, examTimetableId);
        } else {
            optionalMark = studentExamMarkRepository.findByStudentIdAndExamSetupIdAndAcademicClassAssignmentId(
                    studentId, examSetupId, academicClassAssignmentId);
        }
        if (optionalMark.isEmpty()) {
            return ApplicationResponse.error("Marks not found for student");
        }

        org.springframework.security.core.context.SecurityContext context = org.springframework.security.core.context.SecurityContextHolder.getContext();
        org.springframework.security.core.Authentication auth = context.getAuthentication();
        if (auth != null && auth.getPrincipal() instanceof com.solledex.NambaSchool.user.UserAccount) {
            com.solledex.NambaSchool.user.UserAccount account = (com.solledex.NambaSchool.user.UserAccount) auth.getPrincipal();
            // Staff roles, including TEACHER and EMPADMIN and any role name containing ADMIN or
            // CLIENT, see marks in any status. Other signed-in roles and unauthenticated callers
            // see only PUBLISHED marks.
            boolean isStaff = account.getRole() != null && (account.getRole() == Role.ADMIN || account.getRole() == Role.CLIENT || account.getRole() == Role.EMPADMIN || account.getRole() == Role.TEACHER || account.getRole().name().contains("ADMIN") || account.getRole().name().contains("CLIENT"));
            if (!isStaff && optionalMark.get().getStatus() != MarkEntryStatus.PUBLISHED) {
                return ApplicationResponse.error("Marks are not published yet");
            }
        } else {
            if (optionalMark.get().getStatus() != MarkEntryStatus.PUBLISHED) {
                return ApplicationResponse.error("Marks are not published yet");
            }
        }

        return ApplicationResponse.success(
                "Student marks fetched successfully",
                mapToResponse(optionalMark.get())
        );
    }

    /**
     * Delegates with a null timetable, which reads the records of every timetable for the exam and
     * section.
     */
    @Transactional(readOnly = true)
    public ApplicationResponse<List<MarkEntryResponse>> getClassExamMarks(Long examSetupId, Long academicClassAssignmentId) {
        return getClassExamMarks(examSetupId, academicClassAssignmentId, null);
    }

    @Transactional(readOnly = true)
    public ApplicationResponse<List<MarkEntryResponse>> getClassExamMarks(Long examSetupId, Long academicClassAssignmentId, Long examTimetableId) {
        List<StudentExamMark> marks;
        if (examTimetableId != null) {
            marks = studentExamMarkRepository.findByExamSetupIdAndAcademicClassAssignmentIdAndExamTimeTable_Id(examSetupId, academicClassAssignmentId, examTimetableId);
            // If the timetable-scoped query finds nothing, it retries by timetable and section
            // alone. That second query does not filter by examSetupId.
            if (marks.isEmpty()) {
                marks = studentExamMarkRepository.findByExamTimeTable_IdAndAcademicClassAssignmentId(examTimetableId, academicClassAssignmentId);
            }
        } else {
            marks = studentExamMarkRepository.findByExamSetupIdAndAcademicClassAssignmentId(examSetupId, academicClassAssignmentId);
        }

        // An empty result is still a success, with an empty list.
        if (marks.isEmpty()) {
            return ApplicationResponse.success("No marks found", List.of());
        }
        
        List<MarkEntryResponse> responses = marks.stream()
                .map(this::mapToResponse)
                .toList();

        return ApplicationResponse.success(
                "Class marks fetched successfully",
                responses
        );
    }

    @Transactional(readOnly = true)
    public ApplicationResponse<MarkEntryResponse> getByExamMarkId(Long examMarkId){
        // Looks up by primary key and throws ResourceNotFoundException for an unknown ID.
        StudentExamMark examMark = studentExamMarkRepository.findById(examMarkId).orElseThrow(()->new ResourceNotFoundException("Exam mark record not found"));
        return ApplicationResponse.success("Exam mark fetched successfully", mapToResponse(examMark));
    }

    /**
     * Flattens a record into the response DTO. Subject name and code come from the linked core
     * subject when present; otherwise the exam subject's own name is used and the code is null.
     * The record's section, class, academic year, exam list and status must be set.
     */
    private MarkEntryResponse mapToResponse(StudentExamMark examMark) {

        AcademicClassAssignment aca = examMark.getAcademicClassAssignment();

        List<SubjectMarkResponse> subjectResponses =
                examMark.getSubjectMarks().stream()
                        .map(sm -> {

                            List<SplitupMarkResponse> splitups =
                                    sm.getSplitupMarks().stream()
                                            .map(sp -> SplitupMarkResponse.builder()
                                                    .markSplitupId(sp.getMarkSplitup().getId())
                                                    .splitupName(sp.getMarkSplitup().getType())
                                                    .maxMarks(sp.getMarkSplitup().getMaxMarks())
                                                    .obtainedMarks(sp.getObtainedMarks())
                                                    .isAbsent(sp.getIsAbsent())
                                                    .build())
                                            .toList();

                            return SubjectMarkResponse.builder()
                                    .examSubjectId(sm.getExamSubject().getId())
                                    .percentage(sm.getPercentage())
                                    .subjectName(
                                            sm.getExamSubject().getSubject() != null
                                                    ? sm.getExamSubject().getSubject().getSubjectName()
                                                    : sm.getExamSubject().getSubjectName())
                                    .subjectCode(
                                            sm.getExamSubject().getSubject() != null
                                                    ? sm.getExamSubject().getSubject().getSubjectcode()
                                                    : null)
                                    .totalMarks(
                                            sm.getExamSubject().getTotalMarks())
                                    .isAbsent(sm.getIsAbsent())
                                    .passMarks(
                                            sm.getExamSubject().getPassMarks())
                                    .splitupMarks(splitups)
                                    .obtainedTotal(sm.getObtainedTotal())
                                    .isPassed(sm.getIsPassed())
                                    .grade(sm.getGrade())
                                    .gradePoint(sm.getGradePoint())
                                    .subjectRank(sm.getSubjectRank())
                                    .isLocked(sm.getIsLocked())
                                    .build();
                        })
                        .toList();

        // Ranks are copied as stored on the entity, so they reflect the last ranking run.
        return MarkEntryResponse.builder()
                .id(examMark.getId())
                .studentId(examMark.getStudent().getId())
                .studentName(
                        examMark.getStudent().getFirstName() + " " +
                                examMark.getStudent().getLastName())
                .rollNumber(
                        examMark.getRollNumber())
                .examName(
                        examMark.getExamSetup().getExamsLists().getExamName())
                .className(aca.getClassEntity().getClassName())
                .sectionName(aca.getSection().getSectionName())
                .academicYear(aca.getAcademicYear().getName())
                .examTimetableId(
                        examMark.getExamTimeTable() != null ? examMark.getExamTimeTable().getId() : null)
                .subjectMarks(subjectResponses)
                .grandTotal(examMark.getGrandTotal())
                .maxGrandTotal(examMark.getMaxGrandTotal())
                .percentage(examMark.getPercentage())
                .overallGrade(examMark.getOverallGrade())
                .isAllPassed(examMark.getIsAllPassed())
                .classRank(examMark.getClassRank())
                .sectionRank(examMark.getSectionRank())
                .status(examMark.getStatus().name())
                .build();
    }

    /**
     * Moves every record of the exam and section, across all timetables, to PUBLISHED together.
     * Only admins, including EMPADMIN, or the section's class teacher may do this.
     */
    @Transactional
    public void publishResults(Long examSetupId, Long academicClassAssignmentId) {
        org.springframework.security.core.context.SecurityContext context = org.springframework.security.core.context.SecurityContextHolder.getContext();
        org.springframework.security.core.Authentication auth = context.getAuthentication();

        if (auth == null || !(auth.getPrincipal() instanceof com.solledex.NambaSchool.user.UserAccount)) {
            throw new ValidationException("Authentication required to publish marks");
        }

        com.solledex.NambaSchool.user.UserAccount account = (com.solledex.NambaSchool.user.UserAccount) auth.getPrincipal();
        boolean isAdmin = account.getRole() != null && (account.getRole() == Role.ADMIN || account.getRole() == Role.CLIENT || account.getRole() == Role.EMPADMIN || account.getRole().name().contains("ADMIN") || account.getRole().name().contains("CLIENT"));
        // An account without a teacher gets a null ID, which never equals the class teacher's ID.
        Long teacherId = account.getTeacher() != null ? account.getTeacher().getId() : null;

        AcademicClassAssignment aca = academicClassAssignmentRepository.findById(academicClassAssignmentId)
                .orElseThrow(() -> new ResourceNotFoundException("Academic class assignment not found"));

        boolean isClassTeacher = aca.getClassTeacher() != null && aca.getClassTeacher().getId().equals(teacherId);

        if (!isAdmin && !isClassTeacher) {
            throw new ValidationException("Access denied: Only Admins or the Class Teacher can publish marks.");
        }

        List<StudentExamMark> marks = studentExamMarkRepository
                .findByExamSetupIdAndAcademicClassAssignmentId(
                        examSetupId,
                        academicClassAssignmentId
                );

        // Publishing with no records is refused rather than treated as a no-op.
        if (marks.isEmpty()) {
            throw new ValidationException("No marks found to publish");
        }

        // Ensure all marks are fully locked before publishing
        boolean anyNotLocked = marks.stream().anyMatch(m -> 
            m.getStatus() != MarkEntryStatus.LOCKED && 
            (m.getSubjectMarks() == null || m.getSubjectMarks().stream().anyMatch(s -> Boolean.FALSE.equals(s.getIsLocked())))
        );

        // A record counts as ready when its status is LOCKED, or when its subject list is non-null
        // and no subject has isLocked explicitly false; a null isLocked does not block. A single
        // record that is not ready blocks publishing for the whole section.
        if (anyNotLocked) {
            throw new ValidationException("Cannot release/publish results: Marks must be locked first.");
        }

        // Status is overwritten for every record, and the saveAll below writes them in one batch.
        for (StudentExamMark mark : marks) {
            mark.setStatus(MarkEntryStatus.PUBLISHED);
        }

        studentExamMarkRepository.saveAll(marks);

        log.info(
                "Results published for exam {} ACA {}",
                examSetupId,
                academicClassAssignmentId
        );
    }
    /**
     * Locks one subject, or every subject when examSubjectId is null, on every record of the exam
     * and section. A record becomes LOCKED once every subject on it is locked.
     */
    @Transactional
    public void lockResults(Long examSetupId, Long academicClassAssignmentId, Long examSubjectId) {
        org.springframework.security.core.context.SecurityContext context = org.springframework.security.core.context.SecurityContextHolder.getContext();
        org.springframework.security.core.Authentication auth = context.getAuthentication();

        if (auth == null || !(auth.getPrincipal() instanceof com.solledex.NambaSchool.user.UserAccount)) {
            throw new ValidationException("Authentication required to lock marks");
        }

        com.solledex.NambaSchool.user.UserAccount account = (com.solledex.NambaSchool.user.UserAccount) auth.getPrincipal();
        boolean isAdmin = account.getRole() != null && (account.getRole() == Role.ADMIN || account.getRole() == Role.CLIENT || account.getRole() == Role.EMPADMIN || account.getRole().name().contains("ADMIN") || account.getRole().name().contains("CLIENT"));

        // Admins skip these checks. The class teacher may lock any or all subjects, and other
        // teachers must name one subject they teach in this section.
        if (!isAdmin) {
            if (account.getTeacher() == null) {
                throw new ValidationException("Access denied: only teachers or admins can lock marks");
            }
            Long teacherId = account.getTeacher().getId();

            AcademicClassAssignment aca = academicClassAssignmentRepository.findById(academicClassAssignmentId)
                    .orElseThrow(() -> new ResourceNotFoundException("Academic class assignment not found"));

            boolean isClassTeacher = aca.getClassTeacher() != null && aca.getClassTeacher().getId().equals(teacherId);

            if (!isClassTeacher) {
                if (examSubjectId == null) {
                    throw new ValidationException("Access denied: Subject teachers can only lock their own subject, not all subjects.");
                }
                ExamSubject examSubject = examSubjectRepository.findById(examSubjectId)
                        .orElseThrow(() -> new ResourceNotFoundException("Exam subject not found: " + examSubjectId));

                Long coreSubjectId = examSubject.getSubject() != null ? examSubject.getSubject().getId() : null;
                boolean hasAssignedSubject = classTimetableAssignmentRepository
                        .existsByTeacherIdAndAcademicClassAssignmentIdAndSubjectId(teacherId, academicClassAssignmentId, coreSubjectId);
                
                if (!hasAssignedSubject) {
                    throw new ValidationException("Access denied: You do not teach this subject.");
                }
            }
        }

        List<StudentExamMark> marks = studentExamMarkRepository
                .findByExamSetupIdAndAcademicClassAssignmentId(
                        examSetupId,
                        academicClassAssignmentId
                );

        // Unlike the publish path, an empty section fails with a plain RuntimeException.
        if (marks.isEmpty()) {
            throw new RuntimeException("No marks found to lock");
        }

        for (StudentExamMark mark : marks) {
            for (StudentSubjectMark sm : mark.getSubjectMarks()) {
                // Subjects are matched by exam subject ID only, not by the core subject ID that
                // the template filter also accepts.
                if (examSubjectId != null && !sm.getExamSubject().getId().equals(examSubjectId)) {
                    continue; // Skip subjects not matching the requested one
                }
                sm.setIsLocked(true); // Lock each matching subject
            }
            
            // Check if all subjects are locked to update the overall status
            boolean allLocked = mark.getSubjectMarks().stream().allMatch(sm -> Boolean.TRUE.equals(sm.getIsLocked()));
            // Status only moves up to LOCKED here. A record with some subjects still unlocked
            // keeps its current status, and an empty subject list counts as fully locked.
            if (allLocked) {
                mark.setStatus(MarkEntryStatus.LOCKED);
            }
        }

        // Saves the subject lock flags and any status change for every record in one batch.
        studentExamMarkRepository.saveAll(marks);

        log.info(
                "Results locked for exam {} ACA {}, subject: {}",
                examSetupId,
                academicClassAssignmentId,
                examSubjectId
        );
    }

}
