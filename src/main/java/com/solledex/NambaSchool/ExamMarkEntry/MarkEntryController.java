/*
 * Serves the mark-entry REST endpoints under /api/marks as thin pass-throughs. Each handler
 * forwards its request parameters to MarkEntryService for saving, CSV template download and
 * upload, fetching, publishing and locking, or to RankCalculationService for class, section and
 * subject rankings. Service results that are already an ApplicationResponse are returned as they
 * are. Ranking lists and the void publish and lock actions are wrapped here with
 * ApplicationResponse.success. The controller holds no state beyond its two injected services.
 */
package com.solledex.NambaSchool.ExamMarkEntry;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import jakarta.servlet.http.HttpServletResponse;
import jakarta.validation.Valid;

import java.io.IOException;
import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * CrossOrigin with "*" lets browser pages from any origin call these endpoints, and
 * RequiredArgsConstructor generates constructor injection for the two final service fields.
 */
@Slf4j
@RestController
@RequestMapping("/api/marks")
@RequiredArgsConstructor
@CrossOrigin(origins = "*")
public class MarkEntryController {

    private final MarkEntryService markEntryService;
    private final RankCalculationService rankCalculationService;

    @PostMapping("/save")
    public ApplicationResponse<MarkEntryResponse> saveMarks(
            @Valid @RequestBody MarkEntryRequest request) {
        log.info("POST /api/marks/save - Student: {}, Exam: {}",
                request.getStudentId(), request.getExamSetupId());
        // Because of @Valid, Spring rejects a body that breaks MarkEntryRequest's constraints
        // before this method runs, so the service always receives non-null student, exam, class
        // assignment and subject-mark values.
        return markEntryService.saveOrUpdateMarks(request);
    }

    @PostMapping("/save-bulk")
    public ApplicationResponse<List<MarkEntryResponse>> saveMarksBulk(
            @Valid @RequestBody List<MarkEntryRequest> requests) {
        // The null check only protects the log line, which shows a size of 0 for a null list; the
        // list itself goes to the service unchanged.
        log.info("POST /api/marks/save-bulk - Size: {}", requests != null ? requests.size() : 0);
        return markEntryService.saveOrUpdateMarksBulk(requests);
    }

    @GetMapping("/csv/template")
    public void downloadTemplate(
            @RequestParam Long examSetupId,
            @RequestParam Long academicClassAssignmentId,
            @RequestParam(required = false) Long examSubjectId,
            @RequestParam(required = false) Long examTimetableId,
            HttpServletResponse response) throws IOException {
        log.info("GET /api/marks/csv/template - Exam: {}, ACA: {}, Subject: {}, Timetable: {}",
                examSetupId, academicClassAssignmentId, examSubjectId, examTimetableId);
        // The service writes the CSV straight into the HttpServletResponse, which is why this
        // handler returns void instead of an ApplicationResponse. The optional subject and
        // timetable ids arrive as null when they are omitted.
        markEntryService.downloadTemplateCsv(examSetupId, academicClassAssignmentId,
                examSubjectId, examTimetableId, response);
    }

    @PostMapping(value = "/csv/upload", consumes = MediaType.MULTIPART_FORM_DATA_VALUE)
    public ApplicationResponse<List<MarkEntryResponse>> uploadTemplate(
            @RequestParam("file") MultipartFile file,
            @RequestParam Long examSetupId,
            @RequestParam Long academicClassAssignmentId,
            @RequestParam(required = false) Long examTimetableId) {
        log.info("POST /api/marks/csv/upload - File: {}, Exam: {}, ACA: {}, Timetable: {}",
                file.getOriginalFilename(), examSetupId, academicClassAssignmentId, examTimetableId);
        // The file must arrive as multipart form data under the part name "file". Unlike the
        // template download, this upload takes no examSubjectId parameter.
        return markEntryService.uploadMarksCsv(file, examSetupId,
                academicClassAssignmentId, examTimetableId);
    }

    @GetMapping("/student")
    public ApplicationResponse<MarkEntryResponse> getStudentMarks(
            @RequestParam Long studentId,
            @RequestParam Long examSetupId,
            @RequestParam Long academicClassAssignmentId,
            @RequestParam(required = false) Long examTimetableId) {
        // When examTimetableId is omitted it is forwarded as null, and the four-argument service
        // overload decides how a null is treated.
        return markEntryService.getStudentExamMarks(studentId, examSetupId,
                academicClassAssignmentId, examTimetableId);
    }

    @GetMapping("/class")
    public ApplicationResponse<List<MarkEntryResponse>> getClassMarks(
            @RequestParam Long examSetupId,
            @RequestParam Long academicClassAssignmentId,
            @RequestParam(required = false) Long examTimetableId) {
        return markEntryService.getClassExamMarks(examSetupId, academicClassAssignmentId,
                examTimetableId);
    }

    @GetMapping("/examMarkId")
    public ApplicationResponse<MarkEntryResponse> getById(@RequestParam Long examMarkId) {
        // The id is read from a query parameter, so a call looks like
        // /api/marks/examMarkId?examMarkId=5, not a path variable.
        return markEntryService.getByExamMarkId(examMarkId);
    }

    @GetMapping("/class-ranking")
    public ApplicationResponse<List<RankingResponse>> getClassRankings(
            @RequestParam Long examSetupId,
            @RequestParam Long academicClassAssignmentId,
            @RequestParam(required = false) Long examTimetableId) {
        log.info("GET class ranking - Exam: {}, ACA: {}", examSetupId, academicClassAssignmentId);
        // The ranking service returns a plain list that is wrapped here with a fixed success
        // message. Any exception it throws is not caught in this method.
        List<RankingResponse> rankings = rankCalculationService.getClassRankings(
                examSetupId, academicClassAssignmentId, examTimetableId);
        return ApplicationResponse.success("Class rankings retrieved", rankings);
    }

    @GetMapping("/section-ranking")
    public ApplicationResponse<List<RankingResponse>> getSectionRankings(
            @RequestParam Long examSetupId,
            @RequestParam Long academicClassAssignmentId,
            @RequestParam(required = false) Long examTimetableId) {
        log.info("GET section ranking - Exam: {}, ACA: {}", examSetupId, academicClassAssignmentId);
        // Section ranking takes the same three parameters as class ranking; only the service
        // method that is called differs.
        List<RankingResponse> rankings = rankCalculationService.getSectionRankings(
                examSetupId, academicClassAssignmentId, examTimetableId);
        return ApplicationResponse.success("Section rankings retrieved", rankings);
    }

    @GetMapping("/subject-ranking")
    public ApplicationResponse<List<SubjectRankingResponse>> getSubjectRankings(
            @RequestParam Long examSetupId,
            @RequestParam Long academicClassAssignmentId,
            @RequestParam Long examSubjectId,
            @RequestParam(required = false) Long examTimetableId) {
        log.info("GET subject ranking - Exam: {}, ACA: {}, Subject: {}",
                examSetupId, academicClassAssignmentId, examSubjectId);
        // examSubjectId is required here, unlike in the lock and template endpoints, so a subject
        // ranking request without it is rejected before this method runs.
        List<SubjectRankingResponse> rankings = rankCalculationService.getSubjectRankings(
                examSetupId, academicClassAssignmentId, examSubjectId, examTimetableId);
        return ApplicationResponse.success("Subject rankings retrieved", rankings);
    }

    @PostMapping("/publish")
    public ApplicationResponse<Void> publishResults(
            @RequestParam Long examSetupId,
            @RequestParam Long academicClassAssignmentId) {
        log.info("Publishing results - Exam: {}, ACA: {}", examSetupId, academicClassAssignmentId);
        // Publishing is scoped only by exam and class assignment, with no subject or timetable
        // filter. A success response with null data is returned once the service call finishes
        // without throwing.
        markEntryService.publishResults(examSetupId, academicClassAssignmentId);
        return ApplicationResponse.success("Results published successfully", null);
    }

    @PostMapping("/lock")
    public ApplicationResponse<Void> lockResults(
            @RequestParam Long examSetupId,
            @RequestParam Long academicClassAssignmentId,
            @RequestParam(required = false) Long examSubjectId) {
        log.info("Locking results - Exam: {}, ACA: {}, Subject: {}",
                examSetupId, academicClassAssignmentId, examSubjectId);
        // When examSubjectId is omitted, null is passed through and the service decides the lock
        // scope.
        markEntryService.lockResults(examSetupId, academicClassAssignmentId, examSubjectId);
        return ApplicationResponse.success("Results locked successfully", null);
    }

    @GetMapping("/result/exam/aca")
    public ApplicationResponse<MarkEntryResponse> getStudentResult(
            @RequestParam Long studentId,
            @RequestParam Long examSetupId,
            @RequestParam Long academicClassAssignmentId) {
        log.info("GET result card - Student: {}, Exam: {}, ACA: {}",
                studentId, examSetupId, academicClassAssignmentId);
        // This calls the three-argument overload of getStudentExamMarks without a timetable id,
        // whereas /student calls the four-argument overload.
        return markEntryService.getStudentExamMarks(studentId, examSetupId,
                academicClassAssignmentId);
    }
}
