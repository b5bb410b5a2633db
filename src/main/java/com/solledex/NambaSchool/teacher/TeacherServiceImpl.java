/*
 * Manages teacher records and their logins: single and bulk creation, reads, updates, deletes, a
 * daily dashboard and password regeneration. Creation resolves subject and class names to ids
 * through prepareSubjectAndClassIds and maps the DTO to an entity. It then reads the caller's
 * school details from the token, reuses or creates a User by email, and adds a TEACHER UserAccount
 * whose login id is the employee id, with a random six-digit password that is mailed out. Most
 * public methods write an audit entry and return an ApplicationResponse instead of throwing. The
 * dashboard uses the static calculatePeriodTime to turn each scheduled period into clock times,
 * taken from its timetable template or from a fixed fallback table.
 */
package com.solledex.NambaSchool.teacher;

import com.solledex.NambaSchool.ClassEntity.ClassEntity;
import com.solledex.NambaSchool.ClassEntity.ClassEntityRepository;
import com.solledex.NambaSchool.HomeWork.HomeworkRepository;
import com.solledex.NambaSchool.MainRepository.AcademicClassAssignmentRepository;
import com.solledex.NambaSchool.MainRepository.StudentClassAssignmentRepository;
import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;
import com.solledex.NambaSchool.appplicationresponse.BulkUploadError;
import com.solledex.NambaSchool.attendance.StudentAttendanceRepository;
import com.solledex.NambaSchool.audit.enums.AuditAction;
import com.solledex.NambaSchool.audit.enums.AuditStatus;
import com.solledex.NambaSchool.audit.service.AuditService;
import com.solledex.NambaSchool.authentication.AuthenticationService;
import com.solledex.NambaSchool.authentication.UserResponse;
import com.solledex.NambaSchool.email.EmailSender;
import com.solledex.NambaSchool.subjects.Subject;
import com.solledex.NambaSchool.subjects.SubjectRepository;
import com.solledex.NambaSchool.timetablesasignment.ClassTimetableAssignment;
import com.solledex.NambaSchool.timetablesasignment.ClassTimetableAssignmentRepository;
import com.solledex.NambaSchool.timetabletemplate.Break;
import com.solledex.NambaSchool.timetabletemplate.TimetableTemplate;
import com.solledex.NambaSchool.user.Role;
import com.solledex.NambaSchool.user.User;
import com.solledex.NambaSchool.user.UserAccount;
import com.solledex.NambaSchool.user.UserAccountRepository;
import com.solledex.NambaSchool.user.UserRepository;

import jakarta.transaction.Transactional;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

@Service
@RequiredArgsConstructor
public class TeacherServiceImpl implements TeacherService {

    @Autowired
    private TeacherDao teacherDao;
    @Autowired
    private PasswordEncoder passwordEncoder;
    /**
     * Timetable rows read only by the dashboard, both for today's schedule and for every
     * assignment of a teacher.
     */
    @Autowired
    private ClassTimetableAssignmentRepository timetableRepo;

    @Autowired
    private TeacherModelMapper teacherModelMapper;

    @Autowired
    private UserAccountRepository userAccountRepository;

    @Autowired
    private EmailSender emailSender;

    @Autowired
    private UserRepository userRepository;

    /**
     * Turns a caller's token into the school id, database name and subdomain that are stamped on
     * newly created User rows.
     */
    @Autowired
    private AuthenticationService authenticationService;

    private final AcademicClassAssignmentRepository academicClassRepo;
    private final TeacherRepository teacherRepository;
    private final ClassEntityRepository classEntityRepository;
    private final SubjectRepository subjectRepository;
    private final StudentAttendanceRepository attendanceRepo;
    private final HomeworkRepository homeworkRepo;
    private final StudentClassAssignmentRepository studentClassRepo;
    private final AuditService auditService;

    /**
     * Runs inside one transaction so the teacher, the user and the account are written together or
     * not at all.
     */
    @Override
    @Transactional
    public ApplicationResponse<TeacherModel>saveteacher(TeacherDto teacherDto, String token) {
        try {
            // A list size above one means stored data already holds duplicates. Checking this
            // first means the single-result findByEmail below is reached only when at most one row
            // matches.
            List<TeacherModel> emailList = teacherRepository.findAllByEmail(teacherDto.getEmail());
            if (emailList.size() > 1) {
                return ApplicationResponse.error(
                        "Duplicate records found for email '" + teacherDto.getEmail() + "'. Contact admin.");
            }
            List<TeacherModel> mobileList = teacherRepository.findAllByMobile(teacherDto.getMobile());
            if (mobileList.size() > 1) {
                return ApplicationResponse.error(
                        "Duplicate records found for mobile '" + teacherDto.getMobile() + "'. Contact admin.");
            }
            // Any teacher already holding this email rejects the request before anything is
            // written.
            Optional<TeacherModel> emailExists = teacherRepository.findByEmail(teacherDto.getEmail());
            if (emailExists.isPresent()) {
                return ApplicationResponse.error(
                        "Email '" + teacherDto.getEmail() + "' already exists");
            }
            Optional<TeacherModel> mobileExists = teacherRepository.findByMobile(teacherDto.getMobile());
            if (mobileExists.isPresent()) {
                return ApplicationResponse.error(
                        "Mobile number '" + teacherDto.getMobile() + "' already exists");
            }
            // Fills the id lists on the DTO from names before mapping, so a request that carries
            // only subject or class names still produces an entity with ids.
            prepareSubjectAndClassIds(teacherDto);
            TeacherModel teacherModel = teacherModelMapper.mapRequestToEnytity(teacherDto);
            // The teacher is saved before the caller's school details are looked up. A failure in
            // the token lookup or in user creation rolls back the teacher row, and the
            // method returns an error.
            TeacherModel savedTeacher = teacherDao.saveteacher(teacherModel);
            // Audited right after the insert, so the logged entity carries its generated id.
            auditService.logCreate("TEACHER", "Teacher", savedTeacher.getId(), savedTeacher.getFirstName() + " " + savedTeacher.getLastName(), savedTeacher);

            // Only newly created User rows use these three values; a User found by email keeps its
            // own school fields.
            ApplicationResponse<UserResponse> loggedInUser = authenticationService.getDetails(token);
            Long schoolId = loggedInUser.getData().getAdminDbSchoolid();
            String dbName = loggedInUser.getData().getDbName();
            String subDomain = loggedInUser.getData().getSubDomain();

            // Users are matched by email, so a person who already has a User, for example from
            // another role, gets this teacher account attached to that same User.
            Optional<User> existingUser = userRepository.findByEmail(teacherDto.getEmail());
            User user;
            if (existingUser.isPresent()) {
                user = existingUser.get();
            } else {
                user = User.builder()
                        .firstname(teacherDto.getFirstName())
                        .email(teacherDto.getEmail())
                        .mobile(teacherDto.getMobile())
                        .status(true)
                        .approved(true)
                        .adminDbSchoolid(schoolId)
                        .dbName(dbName)
                        .subDomain(subDomain)
                        .build();
                user = userRepository.save(user);
            }

            boolean accountExists = userAccountRepository.existsByUserIdAndTeacherId(user.getId(), savedTeacher.getId());
            if (!accountExists) {
                // The plain password exists only in this scope; only its encoded form is stored,
                // and the plain text goes out by email.
                String initialPassword = generateInitialPassword();

                UserAccount userAccount = UserAccount.builder()
                        .user(user)
                        .role(Role.TEACHER)
                        .teacher(savedTeacher)
                        .loginId(savedTeacher.getEmployeeId())
                        .password(passwordEncoder.encode(initialPassword))
                        .active(true)
                        .build();
                userAccountRepository.save(userAccount);
                // sendInitialPassword swallows its own failures, so a mail problem never rolls
                // back the teacher or the account.
                sendInitialPassword(savedTeacher, userAccount.getLoginId(), initialPassword);

            }
            return ApplicationResponse.success("Teacher created successfully", savedTeacher);
        } catch (Exception e) {
            e.printStackTrace();
            // The exception is caught here, so without this flag the transaction would see a
            // normal return and commit whatever was written before the failure.
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            return ApplicationResponse.error("Failed to create teacher: " + e.getMessage());
        }
    }

    /**
     * Validation is all-or-nothing. Every row is checked and its errors collected, and nothing is
     * saved unless all rows pass.
     */
    @Override
    @Transactional
    public ApplicationResponse<?> bulkSaveteacher(List<TeacherDto> teacherDtos, String token) {

        List<BulkUploadError> errors = new ArrayList<>();
        List<TeacherModel> teachersToSave = new ArrayList<>();
        // Row numbers are 1-based and advanced on every path through the loop, so they match each
        // DTO's position. For example, a clash in the third DTO is reported as row 3.
        int rowNumber = 1;

        try {

            // 🔹 fetch login user details
            ApplicationResponse<UserResponse> loggedInUser = authenticationService.getDetails(token);

            // A bad token fails the whole upload here, before any row is checked.
            Long schoolId = loggedInUser.getData().getAdminDbSchoolid();
            String dbName = loggedInUser.getData().getDbName();
            String subDomain = loggedInUser.getData().getSubDomain();

            // The database checks catch clashes with stored teachers, while these sets catch a
            // value repeated within the upload itself.
            Set<String> seenEmails = new HashSet<>();
            Set<Long> seenMobiles = new HashSet<>();

            for (TeacherDto dto : teacherDtos) {

                // 🔹 Email duplicate check
                Optional<TeacherModel> emailExists =
                        teacherRepository.findByEmail(dto.getEmail());

                if (emailExists.isPresent()) {
                    errors.add(new BulkUploadError(rowNumber, "email",
                            "Email already exists : " + dto.getEmail()));
                    rowNumber++;
                    continue;
                }

                // 🔹 Mobile duplicate check
                Optional<TeacherModel> mobileExists =
                        teacherRepository.findByMobile(dto.getMobile());

                if (mobileExists.isPresent()) {
                    errors.add(new BulkUploadError(rowNumber, "mobile",
                            "Mobile already exists : " + dto.getMobile()));
                    rowNumber++;
                    continue;
                }

                // Set.add returns false for a value already present. If rows 2 and 5 share an
                // email, row 2 is accepted and row 5 is flagged. Rows with a null email skip this
                // check.
                if (dto.getEmail() != null && !seenEmails.add(dto.getEmail())) {
                    errors.add(new BulkUploadError(rowNumber, "email",
                            "Email repeated in upload : " + dto.getEmail()));
                    rowNumber++;
                    continue;
                }

                // Only rows that passed the database checks reach the sets, so a rejected row's
                // mobile number does not count as seen.
                if (dto.getMobile() != null && !seenMobiles.add(dto.getMobile())) {
                    errors.add(new BulkUploadError(rowNumber, "mobile",
                            "Mobile repeated in upload : " + dto.getMobile()));
                    rowNumber++;
                    continue;
                }

                // A failure while resolving names or mapping is recorded under the GENERAL field
                // and the loop moves on to the next row.
                try {
                    prepareSubjectAndClassIds(dto);

                    TeacherModel teacher =
                            teacherModelMapper.mapRequestToEnytity(dto);
                    teachersToSave.add(teacher);

                } catch (Exception e) {
                    errors.add(new BulkUploadError(rowNumber, "GENERAL", e.getMessage()));
                }

                rowNumber++;
            }

            // 🔹 If validation errors exist → stop upload
            if (!errors.isEmpty()) {
                // Returns every collected error at once, so the uploader can correct all rows in
                // one pass.
                return ApplicationResponse.error(
                        "Validation failed in bulk upload", errors);
            }

            // 🔹 Save all teachers
            List<TeacherModel> savedTeachers =
                    teacherRepository.saveAll(teachersToSave);

            // Reached only when no row failed, so the failure count is zero and the total equals
            // the number saved.
            auditService.logBulk("TEACHER", AuditAction.BULK_CREATE, teacherDtos.size(), savedTeachers.size(), 0, "Bulk teacher registration upload");

            // 🔹 Create user + account for each teacher
            for (TeacherModel savedTeacher : savedTeachers) {

                Optional<User> existingUser =
                        userRepository.findByEmail(savedTeacher.getEmail());

                User user;

                if (existingUser.isPresent()) {
                    user = existingUser.get();
                } else {
                    user = User.builder()
                            .firstname(savedTeacher.getFirstName())
                            .email(savedTeacher.getEmail())
                            .mobile(savedTeacher.getMobile())
                            .status(true)
                            .approved(true)
                            .adminDbSchoolid(schoolId)
                            .dbName(dbName)
                            .subDomain(subDomain)
                            .build();

                    user = userRepository.save(user);
                }

                boolean accountExists =
                        userAccountRepository.existsByUserIdAndTeacherId(
                                user.getId(), savedTeacher.getId());

                if (!accountExists) {

                    String initialPassword = generateInitialPassword();

                    UserAccount userAccount = UserAccount.builder()
                            .user(user)
                            .role(Role.TEACHER)
                            .teacher(savedTeacher)
                            .loginId(savedTeacher.getEmployeeId())
                            .password(passwordEncoder.encode(initialPassword))
                            .active(true)
                            .build();

                    userAccountRepository.save(userAccount);
                    sendInitialPassword(savedTeacher, userAccount.getLoginId(), initialPassword);
                }
            }

            return ApplicationResponse.success(
                    "Teachers uploaded successfully",
                    savedTeachers.size()
            );

        } catch (Exception e) {

            e.printStackTrace();

            // Walks down the cause chain to the deepest exception; the self-reference test stops
            // the walk on a cause that points to itself. A wrapper around a database constraint
            // error therefore reports the database's own message.
            Throwable rootCause = e;
            while (rootCause.getCause() != null && rootCause != rootCause.getCause()) {
                rootCause = rootCause.getCause();
            }

            // When the deepest cause has no message, the top-level exception's message is used
            // instead.
            String message = rootCause.getMessage() != null
                    ? rootCause.getMessage()
                    : e.getMessage();

            return ApplicationResponse.error(
                    "Bulk upload failed : " + message);
        }
    }

    @Override
    public ApplicationResponse<List<TeacherDto>> getAll() {

        try {
            List<TeacherModel> teacherModels = teacherDao.getAll();

            // An empty table is returned as an error response, not as a success with an empty
            // list.
            if (teacherModels.isEmpty()) {
                return ApplicationResponse.error("Teacher id is not found");
            }

            List<TeacherDto> teacherDtos = teacherModels.stream()
                    .map(teacherModelMapper::mapEntityToDto)
                    .collect(Collectors.toList());

            // The view is audited only after mapping succeeds, so a mapping failure leaves no
            // audit entry.
            auditService.logAction("TEACHER", AuditAction.OTHER, "Teacher", null, "Viewed list of all teachers", null, null, AuditStatus.SUCCESS, null);

            return ApplicationResponse.success("Successfully find all teachers", teacherDtos);
        } catch (Exception e) {

            return ApplicationResponse.error("An error occurred while getAll teacher" + e.getMessage());
        }

    }

    @Override
    public ApplicationResponse<TeacherDto> findByTeacherId(Long id) {

        try {
            Optional<TeacherModel> optional = teacherDao.findByTeacherId(id);
            // The profile view is audited only when the teacher exists; a missing id returns an
            // error without an audit entry.
            if (optional.isPresent()) {
                TeacherModel t = optional.get();
                auditService.logAction("TEACHER", AuditAction.OTHER, "Teacher", id, "Viewed teacher profile details: " + t.getFirstName() + " " + t.getLastName(), null, null, AuditStatus.SUCCESS, null);
                TeacherDto teacherDto = teacherModelMapper.mapEntityToDto(t);
                return ApplicationResponse.success("teacher id find successfully", teacherDto);
            }
            return ApplicationResponse.error("Teacher id is not found");
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while find by teacher id" + e.getMessage());
        }
    }

    @Override
    @Transactional
    public ApplicationResponse<TeacherModel> deleteByTeacherId(Long id) {

        try {
            Optional<TeacherModel> existTeacherId = teacherDao.findByTeacherId(id);
            if (existTeacherId.isEmpty()) {
                return ApplicationResponse.error("Teacher id not found");
            }

            // A teacher who is class teacher of any academic class assignment cannot be deleted
            // until that assignment is changed.
            boolean exists = academicClassRepo.existsByClassTeacherId(id);
            if (exists) {
                return ApplicationResponse.error(
                        "Cannot delete teacher because the teacher is assigned as Class Teacher in Academic Class Assignment."
                );
            }

            TeacherModel deletedTeacher = existTeacherId.get();
            // The audit entry is written before the delete. If the delete then fails, the log
            // still holds the entry. The deletes below run at commit, so a row that still
            // references the teacher rolls them all back and reaches the caller as an exception.
            auditService.logDelete("TEACHER", "Teacher", id, deletedTeacher.getFirstName() + " " + deletedTeacher.getLastName(), deletedTeacher);

            // The login account made by /save references the teacher, so it goes first; its user
            // goes too when no other account still uses it.
            userAccountRepository.findByTeacherId(id).ifPresent(account -> {
                userAccountRepository.delete(account);
                if (userAccountRepository.findAllByUserId(account.getUser().getId()).isEmpty()) {
                    userRepository.delete(account.getUser());
                }
            });
            // The teacher row goes last, after the account that references it has been removed.
            teacherDao.deleteByTeacherId(id);
            return ApplicationResponse.success("Teacher deleted successfully", null);


        } catch (Exception e) {
            // The exception's message is dropped, so callers see only this generic text.
            return ApplicationResponse.error("Error deleting teacher.");
        }
    }

    @Override
    public ApplicationResponse<TeacherModel> updateTeacherById(TeacherDto teacherDto, Long id) {

        try {
            // A missing id throws here and becomes an error response through the catch below.
            TeacherModel teacherModel = teacherDao.findByTeacherId(id).orElseThrow(() -> new RuntimeException("Teacher not found with id: " + id));
            // The old state is mapped before updateRequestFromEntity is applied to teacherModel,
            // so the audit entry can compare the values before and after the change.
            TeacherDto oldState = teacherModelMapper.mapEntityToDto(teacherModel);
            
            teacherModelMapper.updateRequestFromEntity(teacherModel, teacherDto);
            TeacherModel saved = teacherDao.updateTeacherById(teacherModel);
            TeacherDto newState = teacherModelMapper.mapEntityToDto(saved);
            auditService.logUpdate("TEACHER", "Teacher", id, saved.getFirstName() + " " + saved.getLastName(), oldState, newState);
            
            return ApplicationResponse.success("Teacher updated successfully", saved);
        } catch (Exception e) {
            return ApplicationResponse.error("Failed to update teacher: " + e.getMessage());

        }
    }

    @Override
    public ApplicationResponse<List<TeacherDto>> findByClassId(Long classId) {
        try {
            // An empty result is returned as success with an empty list, unlike the other finders
            // in this class.
            List<TeacherModel> teachers = teacherDao.findByAssignedClassId(classId);
            List<TeacherDto> dtos = teachers.stream()
                    .map(teacherModelMapper::mapEntityToDto)
                    .collect(Collectors.toList());

            auditService.logAction("TEACHER", AuditAction.OTHER, "Class", classId, "Viewed teachers assigned to Class ID: " + classId, null, null, AuditStatus.SUCCESS, null);
            return ApplicationResponse.success("Fetched teachers by class ID", dtos);

        } catch (Exception e) {
            return ApplicationResponse.error("Failed to fetch teachers: " + e.getMessage());
        }
    }

    @Override
    public ApplicationResponse<List<TeacherDto>> findBySubjectIdAndclassId(Long subjectId, Long classId) {

        try {
            List<TeacherModel> teacherList =
                    teacherDao.findBySubjectIdAndclassId(subjectId, classId);

            // Both null and empty results are reported as an error, and no audit entry is written
            // for them.
            if (teacherList == null || teacherList.isEmpty()) {
                return ApplicationResponse.error(
                        "No teachers found for this subjectId and classId");
            }

            List<TeacherDto> dtoList = teacherList.stream()
                    .map(teacherModelMapper::mapEntityToDto)
                    .collect(Collectors.toList());

            auditService.logAction("TEACHER", AuditAction.OTHER, "Subject", subjectId, "Viewed teachers by Subject ID: " + subjectId + " and Class ID: " + classId, null, null, AuditStatus.SUCCESS, null);

            return ApplicationResponse.success(
                    "Teachers found successfully by subjectId and classId",
                    dtoList);

        } catch (Exception e) {
            return ApplicationResponse.error(
                    "An error occurred while findBySubjectIdAndclassId: "
                            + e.getMessage());
        }
    }

    private String generateInitialPassword() {
        // nextInt(900000) yields 0 to 899999, and adding 100000 gives 100000 to 999999. The value
        // is always six digits, so the zero padding never applies; a draw of 0 becomes "100000".
        return String.format("%06d", new SecureRandom().nextInt(900000) + 100000);
    }

    /**
     * Any exception is logged to stderr and swallowed. The response returned by
     * sendRegistrationEmail is not checked, so callers continue whether or not the mail went out.
     */
    private void sendInitialPassword(TeacherModel teacher, String loginId, String password) {
        try {
            emailSender.sendRegistrationEmail(
                    teacher.getEmail(),
                    teacher.getFirstName() + " " + teacher.getLastName(),
                    loginId,
                    password);
        } catch (Exception ex) {
            System.err.println("Failed to send registration email: " + ex.getMessage());
        }
    }

    /**
     * Ids supplied by the caller take precedence: a name list is used only when the matching id
     * list is null or empty. The IN lookups return only rows that exist, so the names ["Math",
     * "Unknown"] yield one subject id.
     */
    private void prepareSubjectAndClassIds(TeacherDto dto) {
        if ((dto.getSubjectsTaken() == null || dto.getSubjectsTaken().isEmpty())
                && dto.getSubjectNames() != null && !dto.getSubjectNames().isEmpty()) {
            List<Long> subjectIds = subjectRepository.findBySubjectNameIn(dto.getSubjectNames())
                    .stream()
                    .map(Subject::getId)
                    .collect(Collectors.toList());
            dto.setSubjectsTaken(subjectIds);
        }

        if ((dto.getAssignedClassIds() == null || dto.getAssignedClassIds().isEmpty())
                && dto.getClassNames() != null && !dto.getClassNames().isEmpty()) {
            List<Long> classIds = classEntityRepository.findByClassNameIn(dto.getClassNames())
                    .stream()
                    .map(ClassEntity::getId)
                    .collect(Collectors.toList());
            dto.setAssignedClassIds(classIds);
        }
    }

    @Override
    public ApplicationResponse<?> getTeacherDashboard(Long teacherId) {

        // This method has no catch, so exceptions from the repositories propagate to the caller
        // instead of becoming an error response.
        TeacherModel teacher = teacherRepository.findById(teacherId).orElse(null);
        if (teacher == null) {
            return ApplicationResponse.error("Teacher not found");
        }

        auditService.logAction("TEACHER", AuditAction.OTHER, "Teacher", teacherId, "Viewed Teacher Dashboard: " + teacher.getFirstName() + " " + teacher.getLastName(), null, null, AuditStatus.SUCCESS, null);

        /* ---------- Today Schedule ---------- */
        String day = LocalDate.now().getDayOfWeek().name();

        List<ClassTimetableAssignment> schedules =
                timetableRepo.findTodaySchedule(teacherId, day);

        // Only classes met today feed the student count below, so totalStudents covers today's
        // classes, not every class the teacher teaches.
        List<Long> academicIds = schedules.stream()
                .map(x -> x.getAcademicClassAssignment().getId())
                .distinct()
                .toList();

        /* ---------- Attendance ---------- */
        Long attendance = attendanceRepo.attendanceMarked(teacherId, LocalDate.now());

        /* ---------- Homework ---------- */
        List<ClassTimetableAssignment> allAssignments =
                timetableRepo.findByTeacherId(teacherId);

        // These two lists only decide whether any homework query runs at all; the counting itself
        // uses the pairs built below.
        List<Long> classIds = allAssignments.stream()
                .map(cta ->
                        cta.getAcademicClassAssignment() != null
                                ? cta.getAcademicClassAssignment().getId()
                                : null)
                .filter(Objects::nonNull)
                .distinct()
                .toList();

        List<Long> subjectIds = allAssignments.stream()
                .map(ClassTimetableAssignment::getSubjectId)
                .filter(Objects::nonNull)
                .distinct()
                .toList();

        Long homeworkCount = 0L;

        if (!classIds.isEmpty() && !subjectIds.isEmpty()) {
            // Counting per exact pair avoids mixing classes and subjects. A teacher with class A
            // for subject X and class B for subject Y gets two queries, so homework set for class
            // A in subject Y is not counted.
            List<List<Long>> pairs = allAssignments.stream()
                    .filter(cta -> cta.getAcademicClassAssignment() != null
                            && cta.getAcademicClassAssignment().getId() != null
                            && cta.getSubjectId() != null)
                    .map(cta -> List.of(cta.getAcademicClassAssignment().getId(), cta.getSubjectId()))
                    .distinct()
                    .toList();
            for (List<Long> pair : pairs) {
                // Counts homework from midnight today onward for one class and subject, and adds
                // the result to the running total.
                homeworkCount += homeworkRepo.countTodayHomeworkForTeacher(
                        LocalDate.now().atStartOfDay(), List.of(pair.get(0)), List.of(pair.get(1)));
            }
        }

        /* ---------- Student Count ---------- */
        int totalStudents =
                studentClassRepo.findByAcademicClassAssignment_IdIn(academicIds).size();

        /* ---------- Dashboard Response ---------- */
        TeacherDashboardDTO dto = TeacherDashboardDTO.builder()
                .teacherId(teacher.getId())
                .teacherName(teacher.getFirstName() + " " + teacher.getLastName())
                .todayClasses(schedules.size())
                .totalStudents(totalStudents)
                .attendanceMarked(attendance > 0)
                .homeworkAssigned(homeworkCount.intValue())
                .todaySchedule(
                        schedules.stream().map(x -> {
                            // Converts each row's period number into display times, either from
                            // its template or from the fallback table.
                            PeriodTime pt = calculatePeriodTime(x);
                            return TodayScheduleDTO.builder()
                                    .className(x.getAcademicClassAssignment()
                                            .getClassEntity().getClassName())
                                    .section(x.getAcademicClassAssignment()
                                            .getSection().getSectionName())
                                    .day(x.getDay())
                                    .period(x.getPeriod())
                                    .startTime(pt.startTime)
                                    .endTime(pt.endTime)
                                    .build();
                        }).toList()
                )
                .build();

        return ApplicationResponse.success("Dashboard fetched", dto);
    }

    /**
     * The password change and the email belong to one transaction, so the email outcome decides
     * whether the new password is kept.
     */
    @Override
    @Transactional
    public ApplicationResponse<?> resendPassword(Long id) {
        try {
            TeacherModel teacher = teacherRepository.findById(id)
                    .orElseThrow(() -> new RuntimeException("Teacher not found with id: " + id));

            // A teacher without a linked account throws here; the outer catch returns an error,
            // and nothing has been changed by then.
            UserAccount account = userAccountRepository.findByTeacherId(teacher.getId())
                    .orElseThrow(() -> new RuntimeException("No user account found for teacher: " + teacher.getFirstName()));

            // Generate new random 6-digit password
            String password = String.format("%06d", new SecureRandom().nextInt(900000) + 100000);
            
            account.setPassword(passwordEncoder.encode(password));
            // Setting firstLogin again marks the new password as a fresh initial one.
            account.setFirstLogin(true); // Reset first login
            userAccountRepository.save(account);

            auditService.logAction("TEACHER", AuditAction.PASSWORD_RESET, "Teacher", teacher.getId(), 
                    "Regenerated and resent password for teacher: " + teacher.getFirstName() + " " + teacher.getLastName(), 
                    null, null, AuditStatus.SUCCESS, null);

            // The new password is saved before the email is sent; a failed send rolls the
            // new password back.
            try {
                ApplicationResponse<String> sent = emailSender.sendRegistrationEmail(
                        teacher.getEmail(),
                        teacher.getFirstName() + " " + teacher.getLastName(),
                        account.getLoginId(),
                        password);
                // A failed send comes back as an error response, not as an exception.
                if (!"success".equals(sent.getStatus())) {
                    throw new IllegalStateException(sent.getMessage());
                }
            } catch (Exception ex) {
                System.err.println("Failed to send resend-password email: " + ex.getMessage());
                // The inner catch swallows the exception, so the rollback has to be requested
                // explicitly, or the unsent password would be committed.
                TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
                return ApplicationResponse.error("Failed to resend password: " + ex.getMessage());
            }

            return ApplicationResponse.success("Password regenerated and sent to teacher email successfully.", null);
        } catch (Exception e) {
            e.printStackTrace();
            return ApplicationResponse.error("Failed to resend password: " + e.getMessage());
        }
    }

    /* ===============================
       PERIOD TIME CALCULATOR
       =============================== */
    public static PeriodTime calculatePeriodTime(ClassTimetableAssignment x) {
        // Walks forward from the template start time one period at a time, adding any break that
        // follows. With start "08:00", 40-minute periods and a 15-minute break after period 2,
        // period 3 runs 08:00–08:40, 08:40–09:20, then 09:35–10:15, giving "09:35 AM" and "10:15
        // AM".
        TimetableTemplate template = x.getTimetableTemplate();
        int period = x.getPeriod();

        if (template != null && template.getStartTime() != null) {
            try {
                String templateStartTimeStr = template.getStartTime().trim();
                java.time.format.DateTimeFormatter formatter12 = java.time.format.DateTimeFormatter.ofPattern("h:mm a", java.util.Locale.ENGLISH);
                java.time.format.DateTimeFormatter formatter12_0 = java.time.format.DateTimeFormatter.ofPattern("hh:mm a", java.util.Locale.ENGLISH);
                java.time.format.DateTimeFormatter formatter24 = java.time.format.DateTimeFormatter.ofPattern("HH:mm");

                LocalTime timePointer;
                // The uppercase copy is used only to detect AM or PM; the original text is what
                // gets parsed. The two-digit hour pattern is tried first, then the pattern that
                // also accepts a one-digit hour such as "9:00 AM".
                if (templateStartTimeStr.toUpperCase().contains("AM") || templateStartTimeStr.toUpperCase().contains("PM")) {
                    try {
                        timePointer = LocalTime.parse(templateStartTimeStr, formatter12_0);
                    } catch (Exception e) {
                        timePointer = LocalTime.parse(templateStartTimeStr, formatter12);
                    }
                } else {
                    // Text without AM or PM must be a two-digit 24-hour time such as "08:00";
                    // "8:00" fails to parse and falls back to the fixed table.
                    timePointer = LocalTime.parse(templateStartTimeStr, formatter24);
                }

                // A template whose period duration is zero or negative uses 45 minutes.
                int duration = template.getPeriodDuration() > 0 ? template.getPeriodDuration() : 45;
                List<Break> breaks = template.getBreaks();

                LocalTime periodStart = null;
                LocalTime periodEnd = null;

                // For a period of 0 or less the loop never runs, periodStart stays null, and
                // formatting it throws. The catch then returns the fallback, which is "TBA" for
                // those numbers.
                for (int p = 1; p <= period; p++) {
                    periodStart = timePointer;
                    periodEnd = timePointer.plusMinutes(duration);
                    timePointer = periodEnd;

                    if (breaks != null) {
                        // only the first break after this period counts
                        for (Break b : breaks) {
                            // A period with no matching break leaves the pointer at the period's
                            // end, so the next period starts straight away.
                            if (b.getAfterPeriod() == p) {
                                timePointer = timePointer.plusMinutes(b.getDuration());
                                break;
                            }
                        }
                    }
                }

                // Output is always 12-hour with a two-digit hour, for example "09:35 AM",
                // whichever input format the template used.
                java.time.format.DateTimeFormatter outputFormatter = java.time.format.DateTimeFormatter.ofPattern("hh:mm a", java.util.Locale.ENGLISH);
                return new PeriodTime(
                        periodStart.format(outputFormatter),
                        periodEnd.format(outputFormatter)
                );
            } catch (Exception e) {
                // Any parse or calculation error uses the fixed table for this period instead of
                // failing the whole dashboard.
                System.err.println("Error parsing timetable template: " + e.getMessage());
                return getFallbackPeriodTime(period);
            }
        } else {
            return getFallbackPeriodTime(period);
        }
    }

    /**
     * Fixed times for periods 1 to 8; every other period number, including 0 and negatives,
     * returns "TBA" for both ends.
     */
    private static PeriodTime getFallbackPeriodTime(int period) {
        switch (period) {
            case 1: return new PeriodTime("09:00 AM", "09:45 AM");
            case 2: return new PeriodTime("10:00 AM", "10:45 AM");
            case 3: return new PeriodTime("11:30 AM", "12:15 PM");
            case 4: return new PeriodTime("01:30 PM", "02:15 PM");
            case 5: return new PeriodTime("02:30 PM", "03:15 PM");
            case 6: return new PeriodTime("03:30 PM", "04:15 PM");
            case 7: return new PeriodTime("04:30 PM", "05:15 PM");
            case 8: return new PeriodTime("05:30 PM", "06:15 PM");
            default: return new PeriodTime("TBA", "TBA");
        }
    }

    /**
     * A pair of display strings for one period's start and end; both fields are final and set only
     * through the constructor.
     */
    public static class PeriodTime {
        public final String startTime;
        public final String endTime;

        public PeriodTime(String startTime, String endTime) {
            this.startTime = startTime;
            this.endTime = endTime;
        }
    }

}
