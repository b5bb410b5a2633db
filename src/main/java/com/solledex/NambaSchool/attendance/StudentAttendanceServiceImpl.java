/*
 * Records and reports daily student attendance, where one row per student, class assignment and
 * date holds a morning and an afternoon session that are merged into an overall status. Teacher
 * submissions go through saveOrUpdateAttendance, which fills one session for a batch of students
 * and then queues a delayed parent alert for each student whose overall status ends up ABSENT. QR
 * scans go through markAttendanceByQr, which resolves the student from an id or scanned text and
 * marks a single session PRESENT. The alerts run on a four-thread scheduler outside the request,
 * re-read the row under the caller's tenant, and share a map of pending tasks so each tenant,
 * student, class and date has at most one queued alert. Read methods fetch rows by class, student,
 * teacher, date range or id, convert them with mapToResponse, and getStudentAttendance also totals
 * present days and a percentage.
 */
package com.solledex.NambaSchool.attendance;

import com.solledex.NambaSchool.DB.TenantContext;
import com.solledex.NambaSchool.Main.AcademicClassAssignment;
import com.solledex.NambaSchool.Main.StudentClassAssignment;
import com.solledex.NambaSchool.MainRepository.AcademicClassAssignmentRepository;
import com.solledex.NambaSchool.MainRepository.StudentClassAssignmentRepository;
import com.solledex.NambaSchool.Notification.NotificationService;
import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;
import com.solledex.NambaSchool.studentRegister.Student;
import com.solledex.NambaSchool.studentRegister.StudentRepository;
import com.solledex.NambaSchool.teacher.TeacherModel;
import com.solledex.NambaSchool.teacher.TeacherRepository;
import com.solledex.NambaSchool.user.ParentStudentMappingRepository;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
public class StudentAttendanceServiceImpl implements StudentAttendanceService, DisposableBean {

    private final StudentAttendanceRepository attendanceRepo;
    private final StudentRepository studentRepo;
    private final AcademicClassAssignmentRepository acaRepo;
    private final TeacherRepository teacherRepo;
    private final NotificationService notificationService;
    private final ParentStudentMappingRepository parentStudentMappingRepo;
    private final StudentClassAssignmentRepository assignmentRepository;
    /**
     * Four pool threads run the delayed absence checks; the pool belongs to this bean and is
     * stopped in destroy.
     */
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(4);
    /**
     * Pending absence checks keyed as tenant:studentId:acaId:date; a key stays here from
     * scheduling until its task finishes, which is what stops a second check being queued for the
     * same record in the meantime.
     */
    private final Map<String, ScheduledFuture<?>> pendingAbsentNotifications = new ConcurrentHashMap<>();

    @Override
    public void destroy() {
        // shutdownNow drops delayed tasks that have not started yet, so alerts still inside their
        // five-minute wait when the bean is destroyed are never sent.
        scheduler.shutdownNow();
    }

    @Override
    public ApplicationResponse<String> markAttendance(StudentAttendanceRequest request) {
        // Marking and re-marking share one path; whether a row is created or updated is decided
        // per student inside saveOrUpdateAttendance.
        return saveOrUpdateAttendance(request);
    }

    @Override
    @Transactional
    public ApplicationResponse<String> saveOrUpdateAttendance(StudentAttendanceRequest request) {

        // Both lookups throw before any record is read or written, so an unknown class assignment
        // or teacher rejects the whole batch.
        AcademicClassAssignment aca = acaRepo.findById(request.getAcademicClassAssignmentId())
                .orElseThrow(() -> new RuntimeException("AcademicClassAssignment not found"));

        TeacherModel marker = teacherRepo.findById(request.getMarkedBy())
                .orElseThrow(() -> new RuntimeException("Teacher not found"));

        // Any session value other than "afternoon" (case-insensitive), including null, is treated
        // as morning throughout this method.
        String session = request.getSession() != null ? request.getSession().toLowerCase() : "morning";
        boolean isToday = LocalDate.now().equals(request.getDate());
        boolean isSessionAlreadyMarked = false;

        // Check if any of the students in this request have already been marked for this session on this date
        for (StudentAttendanceRequest.AttendanceEntry entry : request.getAttendances()) {
            // The first pass only inspects rows; the request is rejected as a whole if any one
            // student already has this session filled and the date is not today, so no partial
            // batch is written in that case.
            java.util.Optional<StudentAttendance> existingAtt = attendanceRepo.findAttendance(
                    entry.getStudentId(),
                    request.getAcademicClassAssignmentId(),
                    request.getDate()
            );

            if (existingAtt.isPresent()) {
                // A session counts as marked when its status is non-null, whatever the value; a
                // row that only has the other session filled does not block the request.
                if ("afternoon".equals(session) && existingAtt.get().getAfternoonStatus() != null) {
                    isSessionAlreadyMarked = true;
                    break;
                }
                if (!"afternoon".equals(session) && existingAtt.get().getMorningStatus() != null) {
                    isSessionAlreadyMarked = true;
                    break;
                }
            }
        }

        // If it's already marked and not today, block the update
        if (isSessionAlreadyMarked && !isToday) {
            // Past or future dates can still be written when no student in the batch has this
            // session marked yet; only re-marking an existing session is limited to today.
            return ApplicationResponse.error("Attendance editing is only allowed on the current day.");
        }

        List<StudentAttendance> attendanceList = new ArrayList<>();

        for (StudentAttendanceRequest.AttendanceEntry entry : request.getAttendances()) {
            // Rows are looked up again here rather than reused from the first pass, because that
            // loop can stop early and keeps no results.
            java.util.Optional<StudentAttendance> existingAtt = attendanceRepo.findAttendance(
                    entry.getStudentId(),
                    request.getAcademicClassAssignmentId(),
                    request.getDate()
            );

            StudentAttendance attendance;
            // Reusing an existing row keeps a single record per student, class and date, so an
            // afternoon submission fills the same row a morning submission created.
            if (existingAtt.isPresent()) {
                attendance = existingAtt.get();
            } else {
                // A missing student throws a RuntimeException, which under @Transactional rolls
                // back the whole batch, including rows already prepared.
                Student student = studentRepo.findById(entry.getStudentId())
                        .orElseThrow(() -> new RuntimeException("Student not found"));

                attendance = StudentAttendance.builder()
                        .student(student)
                        .academicClassAssignment(aca)
                        .date(request.getDate())
                        .build();
            }

            // Set appropriate session fields
            if ("afternoon".equals(session)) {
                // Only the chosen session's status, remarks and marker are overwritten; the other
                // session's fields stay as they were.
                attendance.setAfternoonStatus(entry.getStatus());
                attendance.setAfternoonRemarks(entry.getRemarks());
                attendance.setMarkedByAfternoon(marker);
            } else {
                // Default to morning session
                attendance.setMorningStatus(entry.getStatus());
                attendance.setMorningRemarks(entry.getRemarks());
                attendance.setMarkedByMorning(marker);
            }

            // Merge the sessions into the parent status representation
            attendance.mergeSessions();
            attendanceList.add(attendance);
        }

        // All rows are saved in one call, after every student has been resolved.
        attendanceRepo.saveAll(attendanceList);

        // Schedule 5-minute absence verification push notification
        for (StudentAttendance attendance : attendanceList) {
            // Only rows whose overall status is ABSENT are queued; the alert itself fires five
            // minutes later and only if the row is still ABSENT then, so a correction within that
            // window suppresses it.
            if (attendance.getStatus() == AttendanceStatus.ABSENT) {
                scheduleAbsentNotification(attendance.getStudent().getId(), aca.getId(), request.getDate());
            }
        }

        // The data field reports how many rows were written, which equals the number of entries in
        // the request.
        return ApplicationResponse.success(
                "Attendance processed successfully",
                "Total Records : " + attendanceList.size()
        );
    }

    @Override
    public ApplicationResponse<List<StudentAttendanceResponse>> getAttendanceByClassAndDate(Long acaId, LocalDate date) {

        // Rows are returned as stored; students with no row for that class and date do not appear.
        List<StudentAttendance> attendanceList = attendanceRepo.findByAcademicClassAssignmentIdAndDate(acaId, date);

        List<StudentAttendanceResponse> response = attendanceList.stream()
                .map(this::mapToResponse)
                .collect(Collectors.toList());

        return ApplicationResponse.success("Fetched attendance successfully", response);
    }

    @Override
    public ApplicationResponse<List<StudentAttendanceResponse>> getAllAttendance() {
        // Delegates with a null year, which makes the overload return rows for every year.
        return getAllAttendance(null);
    }

    @Override
    public ApplicationResponse<List<StudentAttendanceResponse>> getAllAttendance(Long academicYearId) {
        List<StudentAttendance> list;
        if (academicYearId != null) {
            // A non-null year restricts rows through their class assignment's academic year; null
            // falls through to every stored row.
            list = attendanceRepo.findByAcademicClassAssignmentAcademicYearId(academicYearId);
        } else {
            list = attendanceRepo.findAll();
        }
        List<StudentAttendanceResponse> response = list.stream()
                .map(this::mapToResponse)
                .collect(Collectors.toList());

        return ApplicationResponse.success("Fetched all attendance", response);
    }

    @Override
    public ApplicationResponse<StudentAttendanceResponse> getAttendanceById(Long id) {

        // An unknown id throws rather than returning an error response.
        StudentAttendance att = attendanceRepo.findById(id)
                .orElseThrow(() -> new RuntimeException("Attendance not found with id: " + id));

        return ApplicationResponse.success("Found", mapToResponse(att));
    }

    @Override
    public ApplicationResponse<List<StudentAttendanceResponse>> getAttendanceByStudentId(Long studentId) {

        List<StudentAttendance> list = attendanceRepo.findByStudentId(studentId);

        List<StudentAttendanceResponse> response = list.stream()
                .map(this::mapToResponse)
                .collect(Collectors.toList());

        return ApplicationResponse.success("Found attendance for student", response);
    }

    @Override
    public ApplicationResponse<List<StudentAttendanceResponse>> getAttendanceByTeacherId(Long teacherId) {

        // Rows are matched through the repository's markedBy relation; the morning and afternoon
        // markers set elsewhere are separate fields.
        List<StudentAttendance> list = attendanceRepo.findByMarkedById(teacherId);

        List<StudentAttendanceResponse> response = list.stream()
                .map(this::mapToResponse)
                .collect(Collectors.toList());

        return ApplicationResponse.success("Found attendance marked by teacher", response);
    }

    @Override
    public ApplicationResponse<StudentAttendanceResponse> updateAttendance(Long id, StudentAttendanceRequest entry) {

        // Only the first entry of the request is used; an empty entry list throws
        // IndexOutOfBoundsException from get(0).
        StudentAttendance attendance = attendanceRepo.findById(id)
                .orElseThrow(() -> new RuntimeException("Attendance not found"));

        // The overall status and remarks are set straight from the entry, in addition to the
        // chosen session's fields below; the markers of both sessions are left untouched.
        attendance.setStatus(entry.getAttendances().get(0).getStatus());
        attendance.setRemarks(entry.getAttendances().get(0).getRemarks());

        // As in saveOrUpdateAttendance, a null or unrecognised session updates the morning fields.
        String session = entry.getSession() != null ? entry.getSession().toLowerCase() : "morning";
        if ("afternoon".equals(session)) {
            attendance.setAfternoonStatus(entry.getAttendances().get(0).getStatus());
            attendance.setAfternoonRemarks(entry.getAttendances().get(0).getRemarks());
        } else {
            attendance.setMorningStatus(entry.getAttendances().get(0).getStatus());
            attendance.setMorningRemarks(entry.getAttendances().get(0).getRemarks());
        }

        attendanceRepo.save(attendance);
        return ApplicationResponse.success("Updated successfully", mapToResponse(attendance));
    }

    /**
     * Builds the response from the row's student, both session statuses and remarks, and both
     * markers; a missing marker yields null id and name, and marker names carry only the first
     * name.
     */
    private StudentAttendanceResponse mapToResponse(StudentAttendance attendance) {

        return StudentAttendanceResponse.builder()
                .id(attendance.getId())
                .studentId(attendance.getStudent().getId())
                .studentName(attendance.getStudent().getFirstName() + " "
                        + attendance.getStudent().getLastName())
                .status(attendance.getStatus())
                .remarks(attendance.getRemarks())
                .date(attendance.getDate())
                .morningStatus(attendance.getMorningStatus())
                .afternoonStatus(attendance.getAfternoonStatus())
                .morningRemarks(attendance.getMorningRemarks())
                .afternoonRemarks(attendance.getAfternoonRemarks())
                .markedByMorningId(attendance.getMarkedByMorning() != null ? attendance.getMarkedByMorning().getId() : null)
                .markedByMorningName(attendance.getMarkedByMorning() != null ? attendance.getMarkedByMorning().getFirstName() : null)
                .markedByAfternoonId(attendance.getMarkedByAfternoon() != null ? attendance.getMarkedByAfternoon().getId() : null)
                .markedByAfternoonName(attendance.getMarkedByAfternoon() != null ? attendance.getMarkedByAfternoon().getFirstName() : null)
                .build();
    }

    @Override
    public ApplicationResponse<?> getStudentAttendance(
            Long studentId,
            Long acaId,
            AttendanceFilter filter,
            LocalDate date,
            Integer month,
            Integer year,
            LocalDate fromDate,
            LocalDate toDate
    ) {

        try {
            List<StudentAttendance> records;

            // Each branch picks the date bounds for a between-query; DAY and DEFAULT use their own
            // finders, and the default branch returns every row for the student in that class
            // regardless of date.
            switch (filter) {

                case DAY -> {
                    records = attendanceRepo
                            .findByStudent_IdAndAcademicClassAssignment_IdAndDate(
                                    studentId, acaId, date
                            );
                }

                case YEAR -> {
                    // A null year or month fails while unboxing inside this try, so the caller
                    // gets an error response carrying the exception message instead of an
                    // exception.
                    LocalDate yearStart = LocalDate.of(year, 1, 1);
                    LocalDate yearEnd = LocalDate.of(year, 12, 31);

                    records = attendanceRepo
                            .findByStudent_IdAndAcademicClassAssignment_IdAndDateBetween(
                                    studentId, acaId, yearStart, yearEnd
                            );
                }

                case MONTH -> {
                    LocalDate start = LocalDate.of(year, month, 1);
                    // The end date is the real last day of the month, e.g. month 2 in a leap year
                    // gives day 29 and month 4 gives day 30.
                    LocalDate end = start.withDayOfMonth(start.lengthOfMonth());

                    records = attendanceRepo
                            .findByStudent_IdAndAcademicClassAssignment_IdAndDateBetween(
                                    studentId, acaId, start, end
                            );
                }

                case CUSTOM -> {
                    // CUSTOM passes fromDate and toDate unchanged, so they must be given by the
                    // caller.
                    records = attendanceRepo
                            .findByStudent_IdAndAcademicClassAssignment_IdAndDateBetween(
                                    studentId, acaId, fromDate, toDate
                            );
                }

                default -> {
                    records = attendanceRepo
                            .findByStudent_IdAndAcademicClassAssignment_Id(
                                    studentId, acaId
                            );
                }
            }

            // PRESENT counts 1, HALF_DAY_PRESENT counts 0.5 and every other status 0; e.g. rows
            // PRESENT, HALF_DAY_PRESENT, ABSENT give present 1.5, absent 1.5 and a percentage of
            // 50.0.
            double present = records.stream()
                    .mapToDouble(x ->
                            x.getStatus() == AttendanceStatus.PRESENT ? 1.0 :
                                    (x.getStatus() == AttendanceStatus.HALF_DAY_PRESENT ? 0.5 : 0.0)
                    ).sum();
            // Absent days are derived as the remainder, so a half day adds 0.5 to each total and
            // any non-present status counts as absent.
            double absent = records.size() - present;

            // With no rows the percentage is 0 rather than a division by zero.
            double percentage = records.isEmpty()
                    ? 0
                    : (present * 100.0) / records.size();

            List<StudentAttendanceResponse> attendance =
                    records.stream()
                            .map(this::mapToResponse)
                            .toList();

            Map<String, Object> response = new HashMap<>();
            response.put("studentId", studentId);
            // The name comes from the first row's student first name only, and is empty when no
            // rows matched.
            response.put(
                    "studentName",
                    records.isEmpty()
                            ? ""
                            : records.get(0)
                            .getStudent()
                            .getFirstName()
            );
            response.put("totalDays", records.size());
            response.put("presentDays", present);
            response.put("absentDays", absent);
            response.put(
                    "attendancePercentage",
                    Math.round(percentage * 100.0) / 100.0
            );
            response.put("attendance", attendance);

            return ApplicationResponse.success(
                    "Attendance fetched successfully",
                    response
            );

        } catch (Exception e) {

            // Any failure, including the null unboxing above or an unknown filter value, is
            // returned as an error response with the exception's message.
            return ApplicationResponse.error(e.getMessage());
        }
    }

    private void scheduleAbsentNotification(Long studentId, Long acaId, LocalDate date) {
        // The task runs on the pool's thread, so it takes the school's tenant with it.
        String tenant = TenantContext.getCurrentTenant();
        // The tenant is part of the key so the same student and class ids in two schools do not
        // share one pending check.
        String key = tenant + ":" + studentId + ":" + acaId + ":" + date;
        // computeIfAbsent queues a task only when none is pending for this key; a repeated ABSENT
        // save within the five minutes keeps the original task and its original start time.
        pendingAbsentNotifications.computeIfAbsent(key, k -> scheduler.schedule(() -> {
            try {
                TenantContext.setCurrentTenant(tenant);
                // The row is re-read after the delay, so the alert reflects the status at that
                // moment, not the status saved when the task was queued.
                java.util.Optional<StudentAttendance> attOpt = attendanceRepo.findAttendance(studentId, acaId, date);
                if (attOpt.isPresent()) {
                    StudentAttendance current = attOpt.get();
                    // A row that was deleted, or changed to any status other than ABSENT, sends
                    // nothing.
                    if (current.getStatus() == AttendanceStatus.ABSENT) {
                        sendAbsentPushNotification(current);
                    }
                }
            } catch (Exception e) {
                // Exceptions are printed and swallowed so the finally block still runs and the
                // pool thread is not left holding the tenant.
                e.printStackTrace();
            } finally {
                // Removing the key lets a later ABSENT save queue a fresh check; it happens
                // whether or not an alert was sent.
                pendingAbsentNotifications.remove(k);
                // Clearing the tenant keeps a reused pool thread from carrying this school's
                // tenant into the next task.
                TenantContext.clear();
            }
        }, 5, TimeUnit.MINUTES));
    }

    private void sendAbsentPushNotification(StudentAttendance att) {
        try {
            Student student = att.getStudent();
            String studentName = student.getFirstName() + " " + student.getLastName();
            LocalDate date = att.getDate();
            // Runs on the scheduler thread after the row was re-read, so the student, class
            // assignment and class name are read from that fresh row.
            String className = att.getAcademicClassAssignment().getClassEntity().getClassName();

            // The roll number comes from the student's active class assignment, not from the one
            // the attendance row belongs to, and falls back to "N/A" when there is none.
            String rollNo = assignmentRepository.findByStudentIdAndIsActiveTrue(student.getId())
                    .map(StudentClassAssignment::getRollNumber)
                    .orElse("N/A");

            // distinct keeps a parent who is linked to the student more than once from receiving
            // duplicate alerts.
            List<Long> parentUserIds = parentStudentMappingRepo.findByStudent_IdIn(List.of(student.getId()))
                    .stream()
                    .map(mapping -> mapping.getParent().getId())
                    .distinct()
                    .toList();

            // Students with no linked parent produce no notification call at all.
            if (!parentUserIds.isEmpty()) {
                String title = "Student Absent Alert";
                String body = String.format("Dear Parent, your student %s (Roll No: %s) of Class %s is ABSENT on %s.",
                        studentName, rollNo, className, date.toString());
                notificationService.sendToUsers(parentUserIds, title, body);
            }
        } catch (Exception e) {
            // Failures are printed and swallowed, so a failed alert never reaches the scheduling
            // task or affects the saved attendance.
            e.printStackTrace();
        }
    }

    @Override
    public ApplicationResponse<List<TeacherClassStatusDTO>> getTeacherClassStatuses(List<Long> acaIds, LocalDate date) {
        // An empty or null list returns an empty success without touching the repositories.
        if (acaIds == null || acaIds.isEmpty()) {
            return ApplicationResponse.success("Fetched class statuses", List.of());
        }

        // A null date defaults to today on the server clock.
        LocalDate queryDate = date != null ? date : LocalDate.now();

        // 1. Query student counts for all acaIds in bulk
        List<Object[]> counts = assignmentRepository.countByAcademicClassAssignmentIdInAndIsActiveTrue(acaIds);
        Map<Long, Long> countMap = new HashMap<>();
        for (Object[] row : counts) {
            // Each row is expected as [acaId, count], both Long; rows that are null, short or
            // contain nulls are skipped, and their class then reports 0 students.
            if (row != null && row.length >= 2 && row[0] != null && row[1] != null) {
                countMap.put((Long) row[0], (Long) row[1]);
            }
        }

        // 2. Query morning attendance marked status for all acaIds in bulk
        List<Long> morningMarkedList = attendanceRepo.findAcaIdsWithMorningAttendanceMarked(acaIds, queryDate);
        Set<Long> morningMarkedSet = new HashSet<>(morningMarkedList);

        // 3. Query afternoon attendance marked status for all acaIds in bulk
        List<Long> afternoonMarkedList = attendanceRepo.findAcaIdsWithAfternoonAttendanceMarked(acaIds, queryDate);
        Set<Long> afternoonMarkedSet = new HashSet<>(afternoonMarkedList);

        // 4. Aggregate results
        List<TeacherClassStatusDTO> responseList = new ArrayList<>();
        // The output follows the order of acaIds, so duplicate ids in the input produce duplicate
        // entries.
        for (Long acaId : acaIds) {
            // Classes with no active student rows get a count of 0 instead of being left out.
            Long studentCount = countMap.getOrDefault(acaId, 0L);
            boolean morningMarked = morningMarkedSet.contains(acaId);
            boolean afternoonMarked = afternoonMarkedSet.contains(acaId);

            responseList.add(TeacherClassStatusDTO.builder()
                    .acaId(acaId)
                    .studentCount(studentCount)
                    .morningMarked(morningMarked)
                    .afternoonMarked(afternoonMarked)
                    .build());
        }

        return ApplicationResponse.success("Fetched class statuses successfully", responseList);
    }

    @Override
    public ApplicationResponse<List<StudentAttendanceResponse>> getClassAttendanceReport(Long acaId, LocalDate startDate, LocalDate endDate) {
        // Both checks return error responses instead of throwing, before any query runs.
        if (acaId == null) {
            return ApplicationResponse.error("Academic class assignment ID is required");
        }
        if (startDate == null || endDate == null) {
            return ApplicationResponse.error("Start date and end date are required");
        }

        // Rows for every student and both date bounds are returned as stored, with no totals
        // computed.
        List<StudentAttendance> attendances = attendanceRepo.findByAcademicClassAssignmentIdAndDateBetween(acaId, startDate, endDate);
        List<StudentAttendanceResponse> responses = attendances.stream()
                .map(this::mapToResponse)
                .collect(Collectors.toList());

        return ApplicationResponse.success("Class attendance report fetched successfully", responses);
    }

    @Override
    @Transactional
    public ApplicationResponse<StudentQrAttendanceResponse> markAttendanceByQr(StudentQrAttendanceRequest request) {
        // Only a null request is rejected up front; missing fields inside it are resolved or
        // defaulted below.
        if (request == null) {
            return ApplicationResponse.error("Request cannot be null");
        }

        // 1. Resolve student from student_id or scanned QR code data
        Student student = resolveStudent(request.getStudentId(), request.getQrData());
        if (student == null) {
            // The error message shows the student id if one was sent, otherwise the raw scanned
            // text.
            String identifier = request.getStudentId() != null ? String.valueOf(request.getStudentId()) 
                    : (request.getQrData() != null ? request.getQrData() : "Unknown");
            return ApplicationResponse.error("Student not found for the scanned QR code: " + identifier);
        }

        // 2. Resolve Academic Class Assignment
        AcademicClassAssignment aca = null;
        StudentClassAssignment studentClassAssignment = null;

        if (request.getAcademicClassAssignmentId() != null) {
            // An id that does not match any class assignment is treated as missing and falls
            // through to the student's own assignments.
            aca = acaRepo.findById(request.getAcademicClassAssignmentId()).orElse(null);
        }

        if (aca == null) {
            // Find the student's active assignment if ACA ID is missing or invalid
            studentClassAssignment = assignmentRepository.findByStudentIdAndIsActiveTrue(student.getId()).orElse(null);
            if (studentClassAssignment == null) {
                // Fallback to any latest assignment if active isn't marked
                studentClassAssignment = assignmentRepository.findFirstByStudentIdOrderByIdDesc(student.getId()).orElse(null);
            }
            if (studentClassAssignment != null) {
                aca = studentClassAssignment.getAcademicClassAssignment();
            }
        } else {
            // Fetch student assignment associated with this aca
            studentClassAssignment = assignmentRepository.findByStudentIdAndAcademicClassAssignmentId(student.getId(), aca.getId());
        }

        if (aca == null) {
            return ApplicationResponse.error("Active class assignment not found for student " + student.getFirstName());
        }

        // 3. Determine Date & Session
        LocalDate date = request.getDate() != null ? request.getDate() : LocalDate.now();
        String session = request.getSession() != null ? request.getSession().toLowerCase() : "morning";
        // Unlike saveOrUpdateAttendance, unrecognised session values are normalised here, so the
        // response always reports "morning" or "afternoon".
        if (!"afternoon".equals(session) && !"morning".equals(session)) {
            session = "morning";
        }

        // 4. Resolve Teacher/Marker
        TeacherModel marker = null;
        if (request.getMarkedBy() != null) {
            // An unknown or absent teacher id leaves the marker null, and the existing marker on
            // the row is then kept.
            marker = teacherRepo.findById(request.getMarkedBy()).orElse(null);
        }

        // 5. Save/Update StudentAttendance
        java.util.Optional<StudentAttendance> existingAtt = attendanceRepo.findAttendance(student.getId(), aca.getId(), date);
        StudentAttendance attendance;
        boolean alreadyMarked = false;

        if (existingAtt.isPresent()) {
            attendance = existingAtt.get();
            // Check if this session is already marked PRESENT
            if ("afternoon".equals(session) && attendance.getAfternoonStatus() == AttendanceStatus.PRESENT) {
                alreadyMarked = true;
            } else if (!"afternoon".equals(session) && attendance.getMorningStatus() == AttendanceStatus.PRESENT) {
                alreadyMarked = true;
            }
        } else {
            attendance = StudentAttendance.builder()
                    .student(student)
                    .academicClassAssignment(aca)
                    .date(date)
                    .build();
        }

        // Update session status
        if ("afternoon".equals(session)) {
            // The scan always sets PRESENT and clears the session's remarks, even when the session
            // was already PRESENT, so the row is saved on every scan.
            attendance.setAfternoonStatus(AttendanceStatus.PRESENT);
            attendance.setAfternoonRemarks(null);
            if (marker != null) {
                attendance.setMarkedByAfternoon(marker);
            }
        } else {
            attendance.setMorningStatus(AttendanceStatus.PRESENT);
            attendance.setMorningRemarks(null);
            if (marker != null) {
                attendance.setMarkedByMorning(marker);
            }
        }

        // Merge to parent representation
        attendance.mergeSessions();
        StudentAttendance saved = attendanceRepo.save(attendance);

        // 6. Build response
        String fullName = (student.getFirstName() != null ? student.getFirstName() : "") +
                (student.getLastName() != null && !student.getLastName().isEmpty() ? " " + student.getLastName() : "");
        String className = aca.getClassEntity() != null ? aca.getClassEntity().getClassName() : "";
        String sectionName = aca.getSection() != null ? aca.getSection().getSectionName() : "";
        // Roll number is null when no student assignment was found for the resolved class.
        String rollNo = studentClassAssignment != null ? studentClassAssignment.getRollNumber() : null;

        StudentQrAttendanceResponse responseDto = StudentQrAttendanceResponse.builder()
                .attendanceId(saved.getId())
                .studentId(student.getId())
                .studentName(fullName.trim())
                .admissionNumber(student.getAdmissionNumber())
                .rollNo(rollNo)
                .academicClassAssignmentId(aca.getId())
                .className(className)
                .sectionName(sectionName)
                .date(date)
                .session(session)
                .status(AttendanceStatus.PRESENT)
                .alreadyMarked(alreadyMarked)
                .profilePhoto(student.getProfilephoto())
                .message(alreadyMarked ? fullName.trim() + " was already marked PRESENT" : fullName.trim() + " marked PRESENT successfully!")
                .build();

        return ApplicationResponse.success("Attendance marked successfully via QR code", responseDto);
    }

    private Student resolveStudent(Long studentId, String qrData) {
        // An explicit student id takes priority; if it matches no student the QR text is not
        // tried.
        if (studentId != null) {
            return studentRepo.findById(studentId).orElse(null);
        }
        if (qrData != null && !qrData.trim().isEmpty()) {
            String cleaned = qrData.trim();
            // Option A: plain scanned numeric ID (e.g. "1")
            try {
                // A plain number that parses but matches no student does not stop the search; the
                // later patterns and the admission-number lookup still run on the same text.
                Long id = Long.parseLong(cleaned);
                Student s = studentRepo.findById(id).orElse(null);
                if (s != null) return s;
            } catch (NumberFormatException ignored) {
            }

            // Option B: JSON format parsing (e.g. {"studentId": 1})
            if (cleaned.startsWith("{") && cleaned.endsWith("}")) {
                // Accepts studentId, student_id or id as the key, with the number quoted or not,
                // e.g. {"student_id": "42"} yields 42; only the first match is used.
                Matcher m = Pattern.compile("\"(?:studentId|student_id|id)\"\\s*:\\s*\"?(\\d+)\"?").matcher(cleaned);
                if (m.find()) {
                    try {
                        // Digits too long for a long throw NumberFormatException, which is ignored
                        // so resolution moves on to the next option.
                        Long id = Long.parseLong(m.group(1));
                        Student s = studentRepo.findById(id).orElse(null);
                        if (s != null) return s;
                    } catch (NumberFormatException ignored) {
                    }
                }
            }

            // Option C: Simple separator string parsing (e.g. "STUDENT:1", "ID-1", or "student_1")
            Matcher numMatcher = Pattern.compile("(?:student|id)[:\\-_\\s]*(\\d+)", Pattern.CASE_INSENSITIVE).matcher(cleaned);
            if (numMatcher.find()) {
                try {
                    Long id = Long.parseLong(numMatcher.group(1));
                    Student s = studentRepo.findById(id).orElse(null);
                    if (s != null) return s;
                } catch (NumberFormatException ignored) {
                }
            }

            // Fallback: search by admission number if exact numeric parsing and pattern checks fail
            Student byAdmission = studentRepo.findByAdmissionNumber(cleaned).orElse(null);
            if (byAdmission != null) {
                return byAdmission;
            }
        }
        // Returned when no id was given and the QR text is null, blank or matches no student by
        // any route.
        return null;
    }
}
