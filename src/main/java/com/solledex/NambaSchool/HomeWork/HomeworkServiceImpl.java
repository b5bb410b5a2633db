/*
 * Manages homework for school classes: creating and editing assignments, keeping one status row
 * per student class assignment, reporting completion, and notifying parents and students. Homework
 * rows hold the class, subject and due date. Status rows link a homework to a student's class
 * assignment and carry a status string plus a completed date. Creation writes status rows for the
 * class's active students at once. Later, ensureHomeworkStatusRecords adds PENDING rows for active
 * students who lack one, and getProgress and findByStudent call it before reading. Listing methods
 * map each homework through the mapper and add counts from its status rows, and a daily job turns
 * overdue PENDING rows into ABSENT in each tenant database.
 */
package com.solledex.NambaSchool.HomeWork;

import com.solledex.NambaSchool.DB.TenantContext;
import com.solledex.NambaSchool.Main.AcademicClassAssignment;
import com.solledex.NambaSchool.Main.StudentClassAssignment;
import com.solledex.NambaSchool.MainRepository.AcademicClassAssignmentRepository;
import com.solledex.NambaSchool.MainRepository.StudentClassAssignmentRepository;
import com.solledex.NambaSchool.Notification.NotificationService;
import com.solledex.NambaSchool.NotificationAlert.NotificationHelper;
import com.solledex.NambaSchool.NotificationAlert.NotificationType;
import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;
import com.solledex.NambaSchool.subjects.Subject;
import com.solledex.NambaSchool.subjects.SubjectRepository;
import com.solledex.NambaSchool.user.ParentStudentMappingRepository;
import com.solledex.NambaSchool.user.UserAccountRepository;
import com.solledex.NambaSchool.user.UserRepository;

import jakarta.transaction.Transactional;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

@Service
@RequiredArgsConstructor
public class HomeworkServiceImpl implements HomeworkService {

    /**
     * Sends the parent push in create and update, addressed by parent user ids from
     * parentUserIdsOf.
     */
    private final NotificationService notificationService;

    private final HomeworkRepository repo;

    private final AcademicClassAssignmentRepository classRepo;
    private final SubjectRepository subjectRepo;
    private final HomeworkMapper mapper;

    /**
     * Status rows, one per homework and student class assignment, read for every count and
     * rewritten by updateStatus, bulkUpdate and markAbsent.
     */
    private final HomeworkStudentStatusRepository statusRepo;
    /**
     * Active class assignments decide which students receive status rows and notifications.
     */
    private final StudentClassAssignmentRepository studentClassRepo;
    private final NotificationHelper notificationHelper;
    /**
     * Maps student ids to parent users, the only route from a class to the parents who get the
     * push.
     */
    private final ParentStudentMappingRepository parentStudentMappingRepo;
    private final UserAccountRepository userAccountRepo;
    /**
     * Used here only to list the tenant database names that markAbsent loops over.
     */
    private final UserRepository userRepository;

    /**
     * Saves the homework, then one PENDING status per active student, then sends parents a push
     * and students an in-app notification. Every exception is caught and returned as an error
     * response, so none reaches the transaction to roll it back. If either notification step
     * fails, the transaction is marked rollback-only so the homework and statuses are not kept,
     * and the caller receives an error.
     */
    @Override
    @Transactional
    public ApplicationResponse<?> create(HomeworkDto dto) {
        try {
            // Both lookups throw before anything is saved, so a bad class or subject id writes
            // nothing.
            AcademicClassAssignment cls = classRepo.findById(dto.getAcademicClassId())
                    .orElseThrow(() -> new RuntimeException("Class not found"));

            Subject subject = subjectRepo.findById(dto.getSubjectId())
                    .orElseThrow(() -> new RuntimeException("Subject not found"));

            // 🔥 AUTO DUE DATE FOR DAILY HOMEWORK
            LocalDate submissionDate;
            // The match ignores case, so "daily homework" also counts. For that type the due date
            // is always tomorrow, and any due date in the DTO is ignored.
            if ("Daily Homework".equalsIgnoreCase(dto.getTaskType())) {
                submissionDate = LocalDate.now().plusDays(1);
            } else {
                submissionDate = dto.getDueDate();
            }

            Homework hw = Homework.builder()
                    .taskType(dto.getTaskType())
                    .academicClass(cls)
                    .subject(subject)
                    .title(dto.getTitle())
                    .description(dto.getDescription())
                    .isActive(true)
                    .submissionDate(submissionDate)
                    .createdAt(LocalDateTime.now())
                    .build();

            // Handle Attachments
            if (dto.getAttachments() != null && !dto.getAttachments().isEmpty()) {
                // Each attachment points back at the homework it belongs to, and the homework is
                // saved only after they are attached.
                List<HomeworkAttachment> attachments = dto.getAttachments().stream()
                        .map(att -> HomeworkAttachment.builder()
                                .attachmentUrl(att.getAttachmentUrl())
                                .description(att.getDescription())
                                .homework(hw)
                                .build())
                        .toList();
                hw.setAttachments(attachments);
            }

            // The saved instance is the one linked to status rows and notifications, so its id is
            // known when those are built.
            Homework savedHw = repo.save(hw);

            // 🔥 CREATE STUDENT STATUSES
            List<StudentClassAssignment> students =
                    studentClassRepo.findByAcademicClassAssignment_IdAndIsActiveTrue(
                            dto.getAcademicClassId()
                    );

            // 🔹 Get STUDENT IDs (Student entity se)
            List<Long> studentIds = students.stream()
                    .map(s -> s.getStudent().getId())
                    .distinct()
                    .toList();

            // 🔹 Get PARENT USER IDs from mapping
            List<Long> parentUserIds = parentUserIdsOf(studentIds);

            // Built from the assignment list itself, not the distinct student ids, so a student
            // with two active assignments in this class gets two PENDING rows. Each row copies the
            // homework's due date, which markAbsent later compares against today.
            List<HomeworkStudentStatus> statusList = students.stream()
                    .map(s -> HomeworkStudentStatus.builder()
                            .homework(savedHw)
                            .studentClassAssignment(s)
                            .status("PENDING")
                            .submissionDate(submissionDate)
                            .build())
                    .toList();

            // Status rows are written before any notification, so they are part of the transaction
            // that a notification failure marks for rollback.
            statusRepo.saveAll(statusList);

            // 🔥 SEND PUSH NOTIFICATIONS TO PARENTS
            try {
                // An empty parent list is not an error. It only logs a message and skips the push,
                // so creation still succeeds.
                if (!parentUserIds.isEmpty()) {
                    // Written both to standard output and to the debug log file through logToFile.
                    String msg = "=================================================\n" +
                            "[HOMEWORK PUSH DEBUGGER] Triggering push notifications\n" +
                            "Assigned Student count: " + studentIds.size() + ", Student IDs: " + studentIds + "\n" +
                            "Matched Parent user count: " + parentUserIds.size() + ", Parent User IDs: " + parentUserIds + "\n" +
                            "=================================================";
                    System.out.println(msg);
                    logToFile(msg);

                    // The body is the subject name, a hyphen, then the description. For example,
                    // subject "Maths" and description "Page 12" give "Maths - Page 12".
                    notificationService.sendToUsers(
                            parentUserIds,
                            "New Homework Assigned",
                            savedHw.getSubject().getSubjectName() + " - " + savedHw.getDescription()
                    );
                } else {
                    String msg = "[HOMEWORK PUSH DEBUGGER] No parent user mappings found for students!";
                    System.out.println(msg);
                    logToFile(msg);
                }


            }catch (Exception e) {
                System.out.println("============== ERROR ==============");
                e.printStackTrace();
                TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
                return ApplicationResponse.error(
                        e.getClass().getSimpleName() + " : " + e.getMessage()
                );
            }

            // Student notifications are keyed by Student ids, the same ids used for the parent
            // lookup, and null ids are dropped first.
            try {
                // 🔔 STUDENT NOTIFICATION
                List<Long> userIds = students.stream()
                        .map(s -> s.getStudent().getId())
                        .filter(Objects::nonNull) // ✅ null filter
                        .distinct()
                        .toList();

                // With no active students, no in-app notification is created and the method still
                // returns success.
                if (!userIds.isEmpty()) {
                    notificationHelper.createNotification(
                            "New Homework Assigned",
                            savedHw.getSubject().getSubjectName() + " - " + savedHw.getDescription(),
                            NotificationType.HOMEWORK,
                            savedHw.getId(),
                            userIds,
                            "STUDENT"
                    );
                }

            } catch (Exception e) {
                System.out.println("============== ERROR ==============");
                e.printStackTrace();
                TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
                return ApplicationResponse.error(
                        e.getClass().getSimpleName() + " : " + e.getMessage()
                );
            }

            // The mapper builds the response from the saved homework, which already carries its id
            // and attachments.
            return ApplicationResponse.success("Homework created", mapper.toDto(savedHw));
        }
        catch (Exception e) {
            // Lookup failures reach the client as class name and message. For example, a missing
            // class gives "RuntimeException : Class not found".
            System.out.println("============== ERROR ==============");
            e.printStackTrace();
            return ApplicationResponse.error(
                    e.getClass().getSimpleName() + " : " + e.getMessage()
            );
        }

    }
    /**
     * Title, description and due date are overwritten, so null DTO fields clear the stored values;
     * only a daily homework edited without a due date keeps its automatic one. Task type is left
     * unchanged. Existing status rows get the new submission date too.
     */
    @Override
    public ApplicationResponse<?> update(Long id, HomeworkDto dto) {
        try {
            Homework hw = repo.findById(id)
                    .orElseThrow(() -> new RuntimeException("Homework not found"));

            // A null title or description in the DTO is written as null.
            hw.setTitle(dto.getTitle());
            hw.setDescription(dto.getDescription());
            // For a daily homework with no due date in the DTO, both sides are false and the
            // automatic date stays. With a date, it is replaced. For any other type, the DTO date
            // is always written, even when null.
            if (dto.getDueDate() != null || !"Daily Homework".equalsIgnoreCase(hw.getTaskType())) {
                hw.setSubmissionDate(dto.getDueDate());
            }

            // The homework's own attachment list is emptied and refilled in place, not swapped for
            // a new list, so the entity keeps the same collection.
            hw.getAttachments().clear();
            // A null attachment list in the DTO leaves the homework with no attachments, because
            // the clear above has already run.
            if (dto.getAttachments() != null) {
                List<HomeworkAttachment> attachments = dto.getAttachments().stream()
                        .map(attDto -> HomeworkAttachment.builder()
                                .attachmentUrl(attDto.getAttachmentUrl())
                                .description(attDto.getDescription())
                                .homework(hw)
                                .build())
                        .collect(Collectors.toList());
                hw.getAttachments().addAll(attachments);
            }
            repo.save(hw);
            // Every existing status row, including those of students no longer active, takes the
            // homework's submission date after the edit above.
            List<HomeworkStudentStatus> statuses = statusRepo.findByHomework_Id(id);
            statuses.forEach(s -> s.setSubmissionDate(hw.getSubmissionDate()));
            statusRepo.saveAll(statuses);
            // Sent to parents of the class's active students, after the save.
            List<Long> studentIds = studentClassRepo.findByAcademicClassAssignment_IdAndIsActiveTrue(
                            hw.getAcademicClass().getId())
                    .stream()
                    .map(s -> s.getStudent().getId())
                    .distinct()
                    .toList();
            List<Long> parentUserIds = parentUserIdsOf(studentIds);
            // Parents get the same title as on creation, and the body is built from the updated
            // description.
            if (!parentUserIds.isEmpty()) {
                notificationService.sendToUsers(
                        parentUserIds,
                        "New Homework Assigned",
                        hw.getSubject().getSubjectName() + " - " + hw.getDescription()
                );
            }
            return ApplicationResponse.success("Updated successfully", mapper.toDto(hw));
        } catch (Exception e) {
            // Unlike create, only the message is returned, without the exception class name.
            return ApplicationResponse.error(e.getMessage());
        }
    }

    /**
     * Completion stats here count every status row of the homework, whether or not the student is
     * still active, and they do not add missing rows.
     */
    private HomeworkDto mapToDtoWithStats(Homework hw) {

        HomeworkDto dto = mapper.toDto(hw);

        List<HomeworkStudentStatus> statusList =
                statusRepo.findByHomework_Id(hw.getId());

        // Counts status rows, not students. A student with two rows counts twice.
        long total = statusList.size();

        // Only COMPLETED counts, in any case. PENDING, NOT_COMPLETED and ABSENT all count as not
        // done.
        long completed = statusList.stream()
                .filter(s -> "COMPLETED".equalsIgnoreCase(s.getStatus()))
                .count();

        // Zero rows give 0 and avoid dividing by zero.
        double percentage = (total == 0) ? 0 : (completed * 100.0) / total;

        dto.setTotalStudents(total);
        dto.setCompleted(completed);
        // Keeps two decimals. For example, 2 of 3 gives 66.666…, which times 100 is 6666.67,
        // rounds to 6667, then divides back to 66.67.
        dto.setPercentage(Math.round(percentage * 100.0) / 100.0); // 🔥 2 decimals

        return dto;
    }

    @Override
    public ApplicationResponse<?> findById(Long id) {
        // A missing id gives an error response rather than an exception. A found homework is
        // returned with its stats.
        return repo.findById(id)
                .map(hw -> ApplicationResponse.success(
                        "Success",
                        mapToDtoWithStats(hw)
                ))
                .orElse(ApplicationResponse.error("Not found"));
    }

    @Override
    public ApplicationResponse<?> findAll(Long academicYearId) {
        // Matches homework through its class's academic year. Inactive homework is included.
        List<Homework> homeworkList =
                repo.findByAcademicClass_AcademicYear_Id(academicYearId);
        List<HomeworkDto> response = homeworkList.stream()
                .map(this::mapToDtoWithStats)
                .collect(Collectors.toList());
        return ApplicationResponse.success("All homework", response);
    }

    /**
     * Deletes by id with no existence check. The entity removes its attachments and status rows
     * with it.
     */
    @Override
    public ApplicationResponse<?> delete(Long id) {
        repo.deleteById(id);
        return ApplicationResponse.success("Deleted successfully", null);
    }

    @Override
    public ApplicationResponse<?> findByClass(Long classId) {
        // Returns every homework of the class, active or not, each with stats from
        // mapToDtoWithStats.
        List<HomeworkDto> list =
                repo.findByAcademicClass_Id(classId)
                        .stream()
                        .map(this::mapToDtoWithStats)
                        .collect(Collectors.toList());

        return ApplicationResponse.success("Class homework", list);
    }





    @Override
    public ApplicationResponse<?> findByClass(List<Long> classIds, List<Long> subjectIds) {

        // A null or empty class list returns an empty success without querying.
        if (classIds == null || classIds.isEmpty()) {
            return ApplicationResponse.success("Class homework", List.of());
        }

        // Null ids are dropped and duplicates removed. A list holding only nulls then takes the
        // empty return below.
        List<Long> distinctClassIds = classIds.stream()
                .filter(Objects::nonNull)
                .distinct()
                .toList();

        if (distinctClassIds.isEmpty()) {
            return ApplicationResponse.success("Class homework", List.of());
        }

        List<Homework> homeworkList;

        // ✅ If subjects are provided, filter by subjects
        if (subjectIds != null && !subjectIds.isEmpty()) {

            // Subject ids are cleaned the same way, and the query then needs a match on both the
            // class and the subject.
            List<Long> distinctSubjectIds = subjectIds.stream()
                    .filter(Objects::nonNull)
                    .distinct()
                    .toList();

            // Without subject ids, every homework of the listed classes is returned.
            homeworkList =
                    repo.findByAcademicClass_IdInAndSubject_IdIn(
                            distinctClassIds,
                            distinctSubjectIds
                    );
        } else {
            // ✅ Only class filter
            homeworkList =
                    repo.findByAcademicClass_IdIn(distinctClassIds);
        }

        // Each homework costs one extra status query in mapToDtoWithStats, so the number of
        // queries grows with the number of homework rows.
        List<HomeworkDto> list =
                homeworkList.stream()
                        .map(this::mapToDtoWithStats)
                        .collect(Collectors.toList());

        return ApplicationResponse.success("Class homework", list);
    }
    @Override
    public ApplicationResponse<?> findBySubject(Long subjectId) {
        // Homework of the subject across all classes, active or not.
        List<HomeworkDto> list =
                repo.findBySubject_Id(subjectId)
                        .stream()
                        .map(this::mapToDtoWithStats)
                        .collect(Collectors.toList());

        return ApplicationResponse.success("Subject homework", list);
    }
    @Override
    @Transactional
    public ApplicationResponse<?> getProgress(Long homeworkId)
    {
        try {

            System.out.println("👉 getProgress called for homeworkId: " + homeworkId);

            // A missing homework is thrown here and turned into an error response by the catch
            // below.
            Homework hw = repo.findById(homeworkId)
                    .orElseThrow(() -> new RuntimeException("Homework not found"));

            // This call can insert PENDING rows for active students who lack one, which is why the
            // method writes inside a transaction. It returns only the active students' rows, so
            // this total can be smaller than the one in mapToDtoWithStats.
            List<HomeworkStudentStatus> list = ensureHomeworkStatusRecords(hw);

            System.out.println("👉 Status list size: " + list.size());

            // ✅ EMPTY SAFE RESPONSE
            if (list.isEmpty()) {
                // The numbers in this map are int zeros, while the normal response below holds
                // long counts.
                return ApplicationResponse.success(
                        "No students found",
                        Map.of(
                                "totalStudents", 0,
                                "completed", 0,
                                "absent", 0,
                                "notCompleted", 0,
                                "percentage", 0,
                                "students", List.of()
                        )
                );
            }

            // The total is never zero past the empty check, so the division below is safe.
            long total = list.size();

            long completed = list.stream()
                    .filter(s -> "COMPLETED".equalsIgnoreCase(s.getStatus()))
                    .count();

            long absent = list.stream()
                    .filter(s -> "ABSENT".equalsIgnoreCase(s.getStatus()))
                    .count();

            // Statuses outside these three, such as PENDING, appear only in the total. For
            // example, 10 rows with 4 completed, 2 absent and 1 not completed leave 3 pending.
            long notCompleted = list.stream()
                    .filter(s -> "NOT_COMPLETED".equalsIgnoreCase(s.getStatus()))
                    .count();

            // Rounded to a whole number when the response is built. For example, 1 of 3 gives
            // 33.33…, then 33.
            double percentage = (completed * 100.0) / total;
            list.forEach(s -> {
                System.out.println("----");
                System.out.println("ID: " + s.getId());
                System.out.println("Status: " + s.getStatus());
                System.out.println("SCA: " + s.getStudentClassAssignment().getId());
            });
            // Each student entry falls back to "N/A" when the assignment, student or roll number
            // is missing. Any exception here is printed and the entry is still returned.
            List<Map<String, Object>> students = list.stream()
                    .map(s -> {
                        String studentName = "N/A";
                        String rollNumber = "N/A";

                        try {
                            if (s.getStudentClassAssignment() != null) {
                                if (s.getStudentClassAssignment().getStudent() != null) {
                                    studentName = s.getStudentClassAssignment()
                                            .getStudent()
                                            .getFirstName();
                                }

                                if (s.getStudentClassAssignment().getRollNumber() != null) {
                                    rollNumber = s.getStudentClassAssignment().getRollNumber();
                                }
                            }
                        } catch (Exception e) {
                            System.out.println("❌ Error while mapping student: " + e.getMessage());
                        }

                        // A HashMap is needed because the completed date is null for rows that are
                        // not completed, and Map.of rejects null values.
                        Map<String, Object> map = new HashMap<>();
                        map.put("id", s.getId());
                        map.put("studentName", studentName);
                        map.put("rollNumber", rollNumber);
                        map.put("status", s.getStatus());
                        map.put("completedDate", s.getCompletedDate());

                        return map;
                    })
                    .collect(Collectors.toList());

            // Map.of suits here because every value in it is non-null.
            Map<String, Object> response = Map.of(
                    "totalStudents", total,
                    "completed", completed,
                    "absent", absent,
                    "notCompleted", notCompleted,
                    "percentage", Math.round(percentage),
                    "students", students
            );

            System.out.println("✅ Progress calculated successfully");

            return ApplicationResponse.success("Success", response);

        }
        catch (Exception e) {

            System.out.println("🔥 ERROR in getProgress: " + e.getMessage());

            e.printStackTrace();

            return ApplicationResponse.error("Error: " + e.getMessage());
        }
    }

    @Override
    public ApplicationResponse<?> updateStatus(Long id, String status) {

        // Throws when the row is missing. This method has no catch, so the exception reaches the
        // caller.
        HomeworkStudentStatus s = statusRepo.findById(id)
                .orElseThrow(() -> new RuntimeException("Not found"));

        // The string is stored as given. Its case decides nothing except the COMPLETED check
        // below.
        s.setStatus(status);

        // 🔥 AUTO DATE
        if ("COMPLETED".equalsIgnoreCase(status)) {
            // COMPLETED in any case stamps today's date, and any other status clears the date. So
            // moving a row back to PENDING removes its completed date.
            s.setCompletedDate(LocalDate.now());
        } else {
            s.setCompletedDate(null);
        }

        // Saves the one row. The homework and other students are untouched.
        statusRepo.save(s);

        return ApplicationResponse.success("Updated", null);
    }
    @Override
    public ApplicationResponse<?> bulkUpdate(List<Long> ids, String status) {

        // Ids with no matching row are skipped without error, so the response reports success even
        // when nothing was found.
        List<HomeworkStudentStatus> list = statusRepo.findAllById(ids);

        // Every row gets the same status and the same completed-date rule as updateStatus.
        list.forEach(s -> {
            s.setStatus(status);

            // 🔥 AUTO DATE
            if ("COMPLETED".equalsIgnoreCase(status)) {
                s.setCompletedDate(LocalDate.now());
            } else {
                s.setCompletedDate(null);
            }
        });

        // Rows are saved together after all of them are changed.
        statusRepo.saveAll(list);

        return ApplicationResponse.success("Bulk updated", null);
    }



    /**
     * Cron fields are seconds, minutes, hours, so this runs daily at 09:00:00 server time, once
     * per school database, the way TeacherAttendanceScheduler loops over tenants. PENDING rows due
     * before today become ABSENT, and rows due today or with no due date stay PENDING. The match
     * here ignores case, like the other status checks. Every status row is loaded and saved
     * back, changed or not.
     */
    @Scheduled(cron = "0 0 9 * * ?") // Every day at 9 AM
    public void markAbsent() {

        // Cleared first so the tenant list is read without a tenant selected from earlier work on
        // this thread.
        TenantContext.clear();
        List<String> tenants = userRepository.findAllTenantDbNames();

        // Each tenant is handled on its own. An exception in one is printed, and the loop moves on
        // to the next.
        for (String tenant : tenants) {
            try {
                TenantContext.setCurrentTenant(tenant);

                // Loads every status row in the current tenant database, not only PENDING ones.
                List<HomeworkStudentStatus> list = statusRepo.findAll();

                LocalDate today = LocalDate.now();

                list.forEach(s -> {
                    // Rows with no submission date are never changed. For example, with today's
                    // date D, a PENDING row due on D−1 becomes ABSENT, and one due on D stays
                    // PENDING.
                    if ("PENDING".equalsIgnoreCase(s.getStatus()) && s.getSubmissionDate() != null &&
                            s.getSubmissionDate().isBefore(today)) {

                        s.setStatus("ABSENT");
                    }
                });

                // Because every loaded row is saved back, the write covers the whole table each
                // day.
                statusRepo.saveAll(list);
            } catch (Exception e) {
                System.err.println("Failed to mark homework absent for tenant " + tenant + ": " + e.getMessage());
            } finally {
                // Always clears the tenant, even after a failure, so the next iteration or later
                // work on this thread does not keep the previous tenant.
                TenantContext.clear();
            }
        }
    }

    @Override
    public ApplicationResponse<?> findByAcademicClassAssignment(
            Long academicClassId) {

        try {

            // Only active homework of the class. An empty result returns success with an empty
            // list.
            List<Homework> list =
                    repo.findByAcademicClass_IdAndIsActiveTrue(
                            academicClassId);

            if (list.isEmpty()) {
                return ApplicationResponse.success("No homework found", List.of());
            }

            List<HomeworkDto> response = list.stream()
                    .map(hw -> {

                        // Stats are computed inline as in mapToDtoWithStats, but the percentage is
                        // rounded differently below.
                        HomeworkDto dto = mapper.toDto(hw);

                        // 🔥 CALCULATE STATS
                        List<HomeworkStudentStatus> statuses =
                                statusRepo.findByHomework_Id(hw.getId());

                        long total = statuses.size();

                        long completed = statuses.stream()
                                .filter(s -> "COMPLETED".equalsIgnoreCase(s.getStatus()))
                                .count();

                        double percentage = (total == 0) ? 0 : (completed * 100.0) / total;

                        dto.setTotalStudents(total);
                        dto.setCompleted(completed);
                        // Rounded to a whole number, not two decimals. For example, 2 of 3 gives
                        // 66.67 in mapToDtoWithStats but 67.0 here.
                        dto.setPercentage((double) Math.round(percentage));

                        return dto;
                    })
                    .collect(Collectors.toList());

            return ApplicationResponse.success("Homework fetched successfully", response);

        } catch (Exception e) {
            e.printStackTrace();
            return ApplicationResponse.error(e.getMessage());
        }
    }

    @Override
    public ApplicationResponse<?> findByAcademicClassAssignment(
            Long academicClassId,
            Long subjectId,
            String taskType,
            String status,
            LocalDate fromDate,
            LocalDate toDate) {

        try {

            // A missing fromDate or toDate is passed as null. A toDate becomes 23:59:59 on that
            // day, so homework on the end date is included down to that second.
            List<Homework> list =
                    repo.filterHomework(
                            academicClassId,
                            subjectId,
                            taskType,
                            status,
                            fromDate != null ? fromDate.atStartOfDay() : null,
                            toDate != null ? toDate.atTime(23, 59, 59) : null
                    );

            // Results get the same whole-number stats as the method above.
            if (list.isEmpty()) {
                return ApplicationResponse.success("No homework found", List.of());
            }

            List<HomeworkDto> response = list.stream()
                    .map(hw -> {

                        HomeworkDto dto = mapper.toDto(hw);

                        // 🔥 CALCULATE STATS
                        List<HomeworkStudentStatus> statuses =
                                statusRepo.findByHomework_Id(hw.getId());

                        long total = statuses.size();

                        long completed = statuses.stream()
                                .filter(s -> "COMPLETED".equalsIgnoreCase(s.getStatus()))
                                .count();

                        double percentage = (total == 0) ? 0 : (completed * 100.0) / total;

                        dto.setTotalStudents(total);
                        dto.setCompleted(completed);
                        dto.setPercentage((double) Math.round(percentage));

                        return dto;
                    })
                    .collect(Collectors.toList());

            return ApplicationResponse.success("Homework fetched successfully", response);

        } catch (Exception e) {
            e.printStackTrace();
            return ApplicationResponse.error(e.getMessage());
        }
    }

    @Override
    @Transactional
    public ApplicationResponse<?> findByStudent(
            Long studentClassAssignmentId) {

        try {

            // 🔥 AUTO GENERATE PENDING STATUS FOR EXISTING (ONLY NEW)
            ensureStatusesForStudent(studentClassAssignmentId);

            // Read after the ensure step, so homework created before the student joined the class
            // already has a PENDING row.
            List<HomeworkStudentStatus> list =
                    statusRepo.findByStudentClassAssignment_Id(
                            studentClassAssignmentId);

            if (list.isEmpty()) {
                return ApplicationResponse.success(
                        "No homework found",
                        List.of()
                );
            }

            List<Map<String, Object>> response =
                    list.stream()
                            .map(s -> {

                                // Each row carries its homework, so the homework fields come
                                // through the mapper and the student fields from the row itself.
                                Homework hw = s.getHomework();

                                HomeworkDto dto = mapper.toDto(hw);

                                Map<String, Object> map = new HashMap<>();

// Homework details
                                map.put("id", dto.getId());
                                map.put("title", dto.getTitle());
                                map.put("taskType", dto.getTaskType());
                                map.put("academicClassId", dto.getAcademicClassId());
                                map.put("academicClassName", dto.getAcademicClassName());
                                map.put("subjectId", dto.getSubjectId());
                                map.put("subjectName", dto.getSubjectName());
                                // The due date comes from the student's status row, not from the
                                // homework. These differ only if one was changed without the
                                // other.
                                map.put("dueDate", s.getSubmissionDate());
                                map.put("description", dto.getDescription());
                                map.put("isActive", dto.getIsActive());
                                map.put("attachments", dto.getAttachments());

// Student-specific data
                                map.put("status", s.getStatus()); // 🔥 PENDING / COMPLETED
                                // Null until the row is marked COMPLETED.
                                map.put("CompletedDate", s.getCompletedDate());

                                return map;
                            })
                            .collect(Collectors.toList());

            return ApplicationResponse.success(
                    "Student homework",
                    response
            );

        } catch (Exception e) {
            e.printStackTrace();
            return ApplicationResponse.error(e.getMessage());
        }
    }
    @Override
    @Transactional
    public void ensureStatusesForStudent(Long studentClassAssignmentId) {

        try {
            // A missing assignment, or one with no class, returns quietly without creating
            // anything.
            StudentClassAssignment sca =
                    studentClassRepo.findById(studentClassAssignmentId)
                            .orElse(null);

            // Errors are printed and not rethrown, so findByStudent goes on to read whatever rows
            // exist.
            if (sca == null || sca.getAcademicClassAssignment() == null) return;

            List<Homework> homeworkList =
                    repo.findByAcademicClass_IdAndIsActiveTrue(
                            sca.getAcademicClassAssignment().getId()
                    );

            // Fills missing rows for all active students of the class, not just this one, for each
            // active homework.
            for (Homework hw : homeworkList) {
                ensureHomeworkStatusRecords(hw);
            }

        } catch (Exception e) {
            System.err.println("Error ensuring homework statuses for student: " + e.getMessage());
            e.printStackTrace();
        }
    }

    // ✅ COMMON METHOD (MAIN LOGIC)
    @Transactional
    public List<HomeworkStudentStatus> ensureHomeworkStatusRecords(Homework hw) {

        // Only assignments marked active get a row. Inactive students are neither given new rows
        // nor returned.
        List<StudentClassAssignment> activeStudents =
                studentClassRepo.findByAcademicClassAssignment_IdAndIsActiveTrue(
                        hw.getAcademicClass().getId()
                );

        List<HomeworkStudentStatus> existingStatuses =
                statusRepo.findByHomework_Id(hw.getId());

        // The merge keeps the first row when one assignment has several rows. Without it,
        // Collectors.toMap would throw IllegalStateException on a duplicate key.
        Map<Long, HomeworkStudentStatus> statusMap =
                existingStatuses.stream()
                        .collect(Collectors.toMap(
                                s -> s.getStudentClassAssignment().getId(),
                                s -> s,
                                (a, b) -> a // duplicate prevent
                        ));

        List<HomeworkStudentStatus> toSave = new ArrayList<>();
        List<HomeworkStudentStatus> activeStatuses = new ArrayList<>();

        for (StudentClassAssignment s : activeStudents) {

            // Looked up by the assignment id, the same key as the map.
            HomeworkStudentStatus status = statusMap.get(s.getId());

            // A new row starts as PENDING and copies the homework's current submission date.
            if (status == null) {
                status = HomeworkStudentStatus.builder()
                        .homework(hw)
                        .studentClassAssignment(s)
                        .status("PENDING")
                        .submissionDate(hw.getSubmissionDate())
                        .build();

                toSave.add(status);
            }

            // Existing and new rows are both returned, in the order of the active assignments.
            activeStatuses.add(status);
        }

        // Nothing is written when every active student already has a row, so repeated calls add no
        // duplicates.
        if (!toSave.isEmpty()) {
            statusRepo.saveAll(toSave);
        }

        // Rows belonging to inactive students are left in the database but are not returned.
        return activeStatuses;
    }

    // Appends a timestamped line to the debug log file
    private void logToFile(String message) {
        try {
            // The relative path resolves against the process working directory. CREATE with APPEND
            // makes the file on first use and adds to it after that.
            Files.writeString(
                    Path.of("debug_notifications.log"),
                    "[" + LocalDateTime.now() + "] " + message + "\n",
                    StandardOpenOption.CREATE,
                    StandardOpenOption.APPEND
            );
        } catch (Exception e) {
            // silently ignore
        }
    }

    /** The distinct user ids of the parents mapped to these students. */
    private List<Long> parentUserIdsOf(List<Long> studentIds) {
        // A parent mapped to two siblings appears once, so they get one push, not two.
        return parentStudentMappingRepo.findByStudent_IdIn(studentIds)
                .stream()
                .map(mapping -> mapping.getParent().getId())
                .distinct()
                .toList();
    }
}
