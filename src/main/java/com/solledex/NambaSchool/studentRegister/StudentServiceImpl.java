/*
 * Saves, updates, reads and deletes students for the logged-in school, and returns each outcome as
 * an ApplicationResponse. Each registration path saves the student, finds or creates a parent user
 * by email with a PARENTS login, and links the two through a ParentStudentMapping. Only after the
 * transaction commits does it pass the new student ids and the current tenant to asynchronous
 * QR-code generation. Reads map entities through StudentMapper and write an audit entry, and
 * deletion can be soft, plain or forced, where forced first clears dependent tables with native
 * SQL. The performance, trajectory and homework views build attendance percentages, mark totals,
 * grades, rank and class averages from the attendance, exam-mark and homework repositories, and
 * placementOf chooses which class placement counts.
 */
package com.solledex.NambaSchool.studentRegister;

import com.solledex.NambaSchool.DB.TenantContext;
import com.solledex.NambaSchool.ExamMarkEntry.StudentExamMark;
import com.solledex.NambaSchool.ExamMarkEntry.StudentExamMarkRepository;
import com.solledex.NambaSchool.ExamMarkEntry.StudentSubjectMark;
import com.solledex.NambaSchool.ExamMarkEntry.StudentSubjectMarkRepository;
import com.solledex.NambaSchool.HomeWork.HomeworkStudentStatus;
import com.solledex.NambaSchool.HomeWork.HomeworkStudentStatusRepository;
import com.solledex.NambaSchool.Main.AcademicClassAssignment;
import com.solledex.NambaSchool.Main.StudentClassAssignment;
import com.solledex.NambaSchool.MainRepository.AcademicClassAssignmentRepository;
import com.solledex.NambaSchool.MainRepository.StudentClassAssignmentRepository;
import com.solledex.NambaSchool.MainService.QrCodeAsyncService;
import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;
import com.solledex.NambaSchool.appplicationresponse.BulkUploadError;
import com.solledex.NambaSchool.attendance.AttendanceStatus;
import com.solledex.NambaSchool.attendance.StudentAttendance;
import com.solledex.NambaSchool.attendance.StudentAttendanceRepository;
import com.solledex.NambaSchool.audit.enums.AuditAction;
import com.solledex.NambaSchool.audit.enums.AuditStatus;
import com.solledex.NambaSchool.audit.service.AuditService;
import com.solledex.NambaSchool.authentication.AuthenticationService;
import com.solledex.NambaSchool.authentication.UserResponse;
import com.solledex.NambaSchool.email.EmailSender;
import com.solledex.NambaSchool.user.ParentStudentMapping;
import com.solledex.NambaSchool.user.ParentStudentMappingRepository;
import com.solledex.NambaSchool.user.Role;
import com.solledex.NambaSchool.user.User;
import com.solledex.NambaSchool.user.UserAccount;
import com.solledex.NambaSchool.user.UserAccountRepository;
import com.solledex.NambaSchool.user.UserRepository;

import jakarta.persistence.EntityManager;
import jakarta.transaction.Transactional;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.interceptor.TransactionAspectSupport;
import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;

@Service
@RequiredArgsConstructor
public class StudentServiceImpl  implements StudentService {
    /**
     * One static generator supplies the six-digit parent passwords for saveStudent, saveStudents
     * and resendPassword.
     */
    private static final SecureRandom SECURE_RANDOM = new SecureRandom();

    private final AuditService auditService;
    private final StudentDao studentDao;
    private final ParentStudentMappingRepository mappingRepository;
    private final AuthenticationService authenticationService;
    private final EmailSender emailSender;
    private final StudentMapper studentMapper;
    private final UserRepository userRepository;
    private final PasswordEncoder passwordEncoder;
    private final UserAccountRepository userAccountRepository;
    private final StudentClassAssignmentRepository assignmentRepository;
    private final StudentRepository studentRepository;
    private final StudentAttendanceRepository attendanceRepo;
    private final StudentExamMarkRepository examMarkRepo;
    private final AcademicClassAssignmentRepository academicClassAssignmentRepository;
    private final QrCodeAsyncService asyncService;
    private final StudentSubjectMarkRepository subjectMarkRepo;
    private final HomeworkStudentStatusRepository homeworkStatusRepo;

    /**
     * This field is not final, so Lombok's generated constructor leaves it out and Spring fills it
     * by field injection. Only the forced delete uses it, to run native SQL.
     */
    @Autowired
    private EntityManager entityManager;

    @Override
    @Transactional
    public ApplicationResponse<Student> saveStudent(StudentDto studentDto, String token) {
        try {
            Student student = studentMapper.mapRequestToEntity(studentDto);
            Student savedStudent = studentDao.saveStudent(student);

            auditService.logCreate(
                    "STUDENT",
                    "Student",
                    savedStudent.getId(),
                    savedStudent.getFirstName() + " " + savedStudent.getLastName(),
                    savedStudent);

            // The token supplies the school and tenant fields that are copied onto a newly created
            // parent. It is read after the student is saved, so a bad token fails after the save
            // and the catch undoes that save.
            ApplicationResponse<UserResponse> loggedInUser = authenticationService.getDetails(token);
            Long adminDbSchoolid = loggedInUser.getData().getAdminDbSchoolid();
            Long schoolId = loggedInUser.getData().getSchoolid();
            String dbName = loggedInUser.getData().getDbName();
            String subDomain = loggedInUser.getData().getSubDomain();
            // Generate 6-digit password
            String password = String.format("%06d", 100000 + SECURE_RANDOM.nextInt(900000));
            // Check if parent exists by email
            Optional<User> existingUser = userRepository.findByEmail(studentDto.getEmail());
            User parent;
            // An existing user with the parent email is reused as-is, with no new account or
            // email. Only a brand-new parent receives a login.
            if (existingUser.isPresent()) {
                parent = existingUser.get();
            } else {
                // Create parent
                parent = User.builder()
                        .firstname(studentDto.getFatherName())
                        .email(studentDto.getEmail())
                        .mobile(studentDto.getMobile())
                        .status(true)
                        .approved(true)
                        .academicyear(true)
                        .schoolid(schoolId)
                        .adminDbSchoolid(adminDbSchoolid)
                        .dbName(dbName)
                        .subDomain(subDomain)
                        .build();
                // The parent is saved first so that it has an id before the UserAccount refers to
                // it.
                parent = userRepository.save(parent);
                // Create account
                UserAccount userAccount = UserAccount.builder()
                        .user(parent)
                        .loginId(parent.getEmail())
                        .firstLogin(true)
                        .password(passwordEncoder.encode(password))
                        .role(Role.PARENTS)
                        .active(true)
                        .build();
                // The account keeps only the encoded password; the plain value is used once more,
                // just below, for the registration mail.
                userAccountRepository.save(userAccount);
                // The new parent gets the generated password by mail; a mail failure is only logged.
                try {
                    emailSender.sendRegistrationEmail(parent.getEmail(), parent.getFirstname(), parent.getEmail(), password);
                } catch (Exception ex) {
                    System.err.println("Failed to send password email to parent: " + ex.getMessage());
                }
            }
            // Map student to parent
            ParentStudentMapping mapping = ParentStudentMapping.builder()
                    .parent(parent)
                    .student(savedStudent)
                    .build();
            // The mapping is saved for both new and reused parents, so one parent can end up
            // linked to several students.
            mappingRepository.save(mapping);

            // Capture tenant before async context switches
            final String tenantId = TenantContext.getCurrentTenant();
            // While a transaction is running, QR generation waits for afterCommit, so the async
            // work only starts once the student row is committed and is skipped if the transaction
            // rolls back. Without synchronization it starts at once.
            if (TransactionSynchronizationManager.isSynchronizationActive()) {
                TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronization() {
                    @Override
                    public void afterCommit() {
                        // The student id and tenantId are captured by the callback, so it uses
                        // this call's values even though it runs later.
                        asyncService.generateQrCodesAsync(List.of(savedStudent.getId()), tenantId);
                    }
                });
            } else {
                asyncService.generateQrCodesAsync(List.of(savedStudent.getId()), tenantId);
            }

            return ApplicationResponse.success("Successfully created student details", savedStudent);

        } catch (Exception e) {
            e.printStackTrace();
            // Catching the exception alone would let the transaction commit the writes that had
            // already succeeded. Marking it rollback-only undoes them and still returns an error
            // response.
            markRollbackOnly();
            return ApplicationResponse.error("An error occurred while saving student : " + e.getMessage());
        }
    }

    @Override
    @Transactional
    public ApplicationResponse<?> saveStudents(List<StudentDto> studentDtos, String token) {
        List<BulkUploadError> errors = new java.util.ArrayList<>();
        List<Student> studentsToSave = new java.util.ArrayList<>();
        // rowNumber starts at 1 and goes up once per DTO on every path, including the skip and
        // catch paths, so each error names the upload row. For example, in three rows where the
        // second lacks a standard, the error reports row 2.
        int rowNumber = 1;
        
        try {
            ApplicationResponse<UserResponse> loggedInUser = authenticationService.getDetails(token);
            Long adminDbSchoolid = loggedInUser.getData().getAdminDbSchoolid();
            Long schoolId = loggedInUser.getData().getSchoolid();
            String dbName = loggedInUser.getData().getDbName();
            String subDomain = loggedInUser.getData().getSubDomain();

            for (StudentDto dto : studentDtos) {
                // Blank or whitespace-only admission numbers are rejected because the admission
                // number, together with the standard, is the key used to match an existing
                // student.
                if (dto.getAdmissionNumber() == null || dto.getAdmissionNumber().trim().isEmpty()) {
                    errors.add(new BulkUploadError(rowNumber, "admissionNumber", "Admission number is required"));
                    rowNumber++;
                    continue;
                }

                if (dto.getStandard() == null) {
                    errors.add(new BulkUploadError(rowNumber, "standard", "Class/Standard is required"));
                    rowNumber++;
                    continue;
                }

                // If a student with this admission number and standard exists, the row becomes an
                // update of that student; otherwise a new entity is mapped from the DTO.
                Optional<Student> existingStudent = studentRepository.findByAdmissionNumberAndStandard(
                        dto.getAdmissionNumber(), dto.getStandard());

                try {
                    Student student;
                    if (existingStudent.isPresent()) {
                        student = existingStudent.get();
                        // The entity that was found is changed in place, so it is already modified
                        // before any save call.
                        studentMapper.updateRequestFromEntity(student, dto);
                    } else {
                        student = studentMapper.mapRequestToEntity(dto);
                    }
                    studentsToSave.add(student);
                } catch (Exception e) {
                    // A mapping failure is recorded for its row and the loop carries on, so one
                    // response can list every bad row.
                    errors.add(new BulkUploadError(rowNumber, "GENERAL", e.getMessage()));
                }
                rowNumber++;
            }

            // Validation is all-or-nothing: a single bad row means no student from the upload is
            // saved.
            if (!errors.isEmpty()) {
                // Rows matched above are managed and already changed, so the transaction is rolled back
                markRollbackOnly();
                return ApplicationResponse.error("Validation failed in bulk upload", errors);
            }

            // Batch Save
            List<Student> savedStudents = studentRepository.saveAll(studentsToSave);

            // Once validation passes, each DTO has produced exactly one entity. So the requested
            // and saved counts given here are equal, and the failure count is 0.
            auditService.logBulk(
                    "STUDENT",
                    AuditAction.BULK_CREATE,
                    studentDtos.size(),
                    savedStudents.size(),
                    0,
                    "Bulk student registration upload"
            );

            // Handle parent mapping
            for (Student savedStudent : savedStudents) {
                // A student without a parent email is still saved but gets no parent user or
                // mapping.
                if (savedStudent.getParentEmail() == null || savedStudent.getParentEmail().trim().isEmpty()) {
                    continue;
                }

                Optional<User> existingUser = userRepository.findByEmail(savedStudent.getParentEmail());
                User parent;
                if (existingUser.isPresent()) {
                    parent = existingUser.get();
                } else {
                    // In this path a new parent also stores the student's id as loggerId, along
                    // with the school and tenant fields read from the token.
                    parent = User.builder()
                            .firstname(savedStudent.getFatherName())
                            .email(savedStudent.getParentEmail())
                            .mobile(savedStudent.getMobile())
                            .loggerId(savedStudent.getId())
                            .academicyear(true)
                            .subDomain(subDomain)
                            .status(true)
                            .approved(true)
                            .adminDbSchoolid(adminDbSchoolid)
                            .schoolid(schoolId)
                            .dbName(dbName)
                            .build();
                    parent = userRepository.save(parent);

                    // 100000 + nextInt(900000) falls between 100000 and 999999, so the value
                    // always has six digits. For example, nextInt returning 42 gives 100042, and
                    // the %06d padding never has to add zeros.
                    String password = String.format("%06d", 100000 + SECURE_RANDOM.nextInt(900000));
                    UserAccount userAccount = UserAccount.builder()
                            .user(parent)
                            .loginId(parent.getEmail())
                            .password(passwordEncoder.encode(password))
                            .role(Role.PARENTS)
                            .active(true)
                            .firstLogin(true)
                            .build();
                    // Only the encoded form of this password is stored in the account.
                    userAccountRepository.save(userAccount);
                }

                // Re-uploading an existing student would otherwise add a second link to the same
                // parent. This check keeps a single mapping per parent and student.
                boolean mappingExists = mappingRepository.existsByParentIdAndStudentId(parent.getId(), savedStudent.getId());
                if (!mappingExists) {
                    ParentStudentMapping mapping = ParentStudentMapping.builder()
                            .parent(parent)
                            .student(savedStudent)
                            .build();
                    mappingRepository.save(mapping);
                }
            }

            // Register callback to run after final commit (saveStudents is @Transactional)
            List<Long> savedIds = savedStudents.stream().map(Student::getId).collect(java.util.stream.Collectors.toList());
            // The ids come from the entities that saveAll returned, so both inserted and updated
            // students are queued for QR codes after commit.
            final String tenantId = TenantContext.getCurrentTenant();
            if (TransactionSynchronizationManager.isSynchronizationActive()) {
                TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronization() {
                    @Override
                    public void afterCommit() {
                        asyncService.generateQrCodesAsync(savedIds, tenantId);
                    }
                });
            } else {
                asyncService.generateQrCodesAsync(savedIds, tenantId);
            }
            
            return ApplicationResponse.success("Students uploaded successfully", savedStudents.size());
        } catch (Exception e) {
            e.printStackTrace();
            markRollbackOnly();
            // Extract the root cause message for better debugging
            Throwable rootCause = e;
            // Follows the cause chain down to the innermost throwable. For example, a wrapper
            // around a database exception that itself wraps an SQLException reports the
            // SQLException's message.
            while (rootCause.getCause() != null && rootCause != rootCause.getCause()) {
                rootCause = rootCause.getCause();
            }
            // Falls back to the top-level message when the innermost cause has none.
            String message = rootCause.getMessage() != null ? rootCause.getMessage() : e.getMessage();
            return ApplicationResponse.error("Bulk upload failed: " + message);
        }
    }

    @Override
    public ApplicationResponse<List<StudentDto>> getAllStudent() {
        // An empty student list is reported as an error response, not as an empty success. The
        // audit entry is written only after every entity has been mapped.
        try{
            List<Student> students = studentDao.getAllStudent();
            if(students.isEmpty()){
                return ApplicationResponse.error("Student id  not found");
            }
            List<StudentDto> studentDtos = students.stream()
                    .map(studentMapper::mapEntityToDto)
                    .collect(Collectors.toList());
            auditService.logAction(
                    "STUDENT",
                    AuditAction.OTHER,
                    "Student",
                    null,
                    "Viewed list of all students",
                    null, // no old value
                    null, // no new value
                    AuditStatus.SUCCESS,
                    null  // extra metadata
            );
            return ApplicationResponse.success("Successfully find all Student", studentDtos);
        }catch(Exception e){
            return ApplicationResponse.error("An error occurred while get all student"+e.getMessage());
        }
    }

    @Override
    public ApplicationResponse<StudentDto> findByStudentId(Long id) {
        // Passes a null academic year through to StudentMapper.mapEntityToDto.
        return findByStudentId(id, null);
    }

    @Override
    public ApplicationResponse<StudentDto> findByStudentId(Long id, Long academicYearId) {
        try {
            // The audit entry is written before mapping, so the view is logged even if mapping
            // then throws and an error response is returned.
            Optional<Student> optional = studentDao.findByStudentId(id);
            if (optional.isPresent()) {
                Student s = optional.get();
                auditService.logAction(
                        "STUDENT",
                        AuditAction.OTHER,
                        "Student",
                        id,
                        "Viewed student details: " + s.getFirstName() + " " + s.getLastName(),
                        null,
                        null,
                        AuditStatus.SUCCESS,
                        null
                );
                StudentDto studentDto = studentMapper.mapEntityToDto(s, academicYearId);
                return ApplicationResponse.success("Successfully find Student id", studentDto);
            }
            // An unknown id returns an error response and writes no audit entry.
            return ApplicationResponse.error("Student id is not find");
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while find by student id"+e.getMessage());
        }
    }

    @Override
    public ApplicationResponse<StudentIDDto> getIdCardByStudentId(Long id, Long schoolid) {
        // Delegates with a null academic year, which the ID-card mapper receives unchanged.
        return getIdCardByStudentId(id, schoolid, null);
    }

    @Override
    public ApplicationResponse<StudentIDDto> getIdCardByStudentId(Long id, Long schoolid, Long academicYearId) {
        try{
            Optional<Student> optional = studentDao.findByStudentId(id);
            if(optional.isPresent()){
                Student s = optional.get();
                auditService.logAction(
                        "STUDENT",
                        AuditAction.OTHER,
                        "Student",
                        id,
                        "Viewed student ID Card: " + s.getFirstName() + " " + s.getLastName(),
                        null, null,
                        AuditStatus.SUCCESS,
                        null
                );
                // The school id and academic year go straight to the ID-card mapper; this method
                // does not check them.
                StudentIDDto studentDto = studentMapper.mapEntityToDtoForID(s, schoolid, academicYearId);
                return ApplicationResponse.success("Successfully find Student id", studentDto);
            }
            return ApplicationResponse.error("Student id is not find");
        }catch (Exception e){
            return ApplicationResponse.error("An error occurred while find by student id"+e.getMessage());
        }
    }

    @Override
    public ApplicationResponse<List<StudentDto>> findStudentsByClassId(Long id) {
        try{
            // Only students whose status is ACTIVE are returned, and an empty result is an error
            // response.
            List<Student> students = studentDao.findByCurrentClassIdAndStudentStatus(id, StudentStatus.ACTIVE);
            if(students.isEmpty()){
                return ApplicationResponse.error("Student id  not found");
            }
            List<StudentDto> studentDtos = students.stream()
                    .map(studentMapper::mapEntityToDto)
                    .collect(Collectors.toList());
            // The audit entry names the class, not a student, as its subject.
            auditService.logAction(
                    "STUDENT",
                    AuditAction.OTHER,
                    "Class",
                    id,
                    "Viewed students by Class ID: " + id,
                    null, null,
                    AuditStatus.SUCCESS,
                    null
            );
            return ApplicationResponse.success("Successfully find all Student", studentDtos);
        }catch(Exception e){
            return ApplicationResponse.error("An error occurred while get all student"+e.getMessage());
        }
    }

    @Override
    @Transactional
    public ApplicationResponse<Student> deleteByStudentId(Long id) {
        // The plain form, neither soft nor forced, fails whenever the student still has any class
        // assignment.
        return deleteByStudentId(id, false, false);
    }

    @Override
    @Transactional
    public ApplicationResponse<Student> deleteByStudentId(Long id, Boolean force, Boolean temp) {
        try {
            Optional<Student> existStudentId = studentDao.findByStudentId(id);
            if (existStudentId.isEmpty()) {
                return ApplicationResponse.error("Student ID not found");
            }
            Student student = existStudentId.get();

            if (temp != null && temp) {
                // The row stays in place with isDeleted set, and no dependent table is touched.
                student.setIsDeleted(true);
                studentDao.updateByStudentId(student);
                auditService.logAction(
                        "STUDENT",
                        AuditAction.SOFT_DELETE,
                        null,
                        id,
                        "Soft deleted student: " + student.getFirstName() + " " + student.getLastName(),
                        student, null,
                        AuditStatus.SUCCESS,
                        null
                );
                return ApplicationResponse.success("Student temporary deleted successfully", null);
            }

            // Order matters here: each child table is cleared before the table it points to, so
            // foreign keys do not block the later deletes. For example, homework status goes
            // before class assignments, and mark splitups before subject marks before exam marks.
            if (force != null && force) {
                // Relational cleanup
                entityManager.createNativeQuery("DELETE FROM homework_student_status WHERE student_class_assignment_id IN (SELECT id FROM student_class_assignment WHERE student_id = :id)").setParameter("id", id).executeUpdate();
                // These native statements go straight to the database and bypass the persistence
                // context, so entities already loaded in this transaction do not reflect them.
                entityManager.createNativeQuery("DELETE FROM student_class_assignment WHERE student_id = :id").setParameter("id", id).executeUpdate();
                entityManager.createNativeQuery("DELETE FROM parent_student_mapping WHERE student_id = :id").setParameter("id", id).executeUpdate();
                // Promotion history/decisions
                entityManager.createNativeQuery("DELETE FROM student_promotion_history WHERE student_id = :id").setParameter("id", id).executeUpdate();
                entityManager.createNativeQuery("DELETE FROM student_promotion_decision WHERE student_id = :id").setParameter("id", id).executeUpdate();
                // Academic records
                entityManager.createNativeQuery("DELETE FROM student_mark_splitup WHERE student_subject_mark_id IN (SELECT m.id FROM student_subject_mark m JOIN student_exam_mark e ON m.student_exam_mark_id = e.id WHERE e.student_id = :id)").setParameter("id", id).executeUpdate();
                entityManager.createNativeQuery("DELETE FROM student_subject_mark WHERE student_exam_mark_id IN (SELECT id FROM student_exam_mark WHERE student_id = :id)").setParameter("id", id).executeUpdate();
                entityManager.createNativeQuery("DELETE FROM student_exam_mark WHERE student_id = :id").setParameter("id", id).executeUpdate();
                entityManager.createNativeQuery("DELETE FROM student_attendance WHERE student_id = :id").setParameter("id", id).executeUpdate();
                // Financial records
                entityManager.createNativeQuery("DELETE FROM student_payment_history WHERE student_id = :id").setParameter("id", id).executeUpdate();
                entityManager.createNativeQuery("DELETE FROM student_fees WHERE student_id = :id").setParameter("id", id).executeUpdate();
                // Other academic/administrative records
                entityManager.createNativeQuery("DELETE FROM student_medical_history WHERE student_id = :id").setParameter("id", id).executeUpdate();
                entityManager.createNativeQuery("DELETE FROM student_addresses WHERE student_id = :id").setParameter("id", id).executeUpdate();
                entityManager.createNativeQuery("DELETE FROM student_documents WHERE student_id = :id").setParameter("id", id).executeUpdate();

                // Delete student
                studentDao.deleteByStudentId(id);

                // The audit entry is written only after every dependent delete and the student
                // delete succeed. student is the entity loaded before the deletes, so its name is
                // still readable.
                auditService.logAction(
                        "STUDENT",
                        AuditAction.DELETE,
                        null,
                        id,
                        "Permanently deleted student (forced): " + student.getFirstName() + " " + student.getLastName(),
                        student, null,
                        AuditStatus.SUCCESS,
                        null
                );
                return ApplicationResponse.success("Student forcefully deleted permanently", null);
            }

            // Only student_class_assignment is checked here. A student with any placement can be
            // removed only through the forced mode.
            boolean classAssignmentExists = assignmentRepository.existsByStudentId(id);

            if (classAssignmentExists) {
                // Thrown inside the try, this reaches the first catch and is rethrown unchanged.
                // As an unchecked exception it also rolls the transaction back.
                throw new DataIntegrityViolationException("Cannot delete student because it is referenced in: student_class_assignment");
            }

            // Delete
            studentDao.deleteByStudentId(id);
            auditService.logAction(
                    "STUDENT",
                    AuditAction.DELETE,
                    null,
                    id,
                    "Deleted student: " + student.getFirstName() + " " + student.getLastName(),
                    student, null,
                    AuditStatus.SUCCESS,
                    null
            );
            return ApplicationResponse.success("Student deleted successfully", null);

        } catch (DataIntegrityViolationException e) {
            // rethrow to global handler
            throw e;
        } catch (Exception e) {
            // Any other failure becomes a RuntimeException that carries the original message. So
            // this method never returns an error response for a failure.
            throw new RuntimeException("Error deleting student: " + e.getMessage());
        }
    }

    @Override
    public ApplicationResponse<Student> updateByStudentId(StudentDto studentDto, Long id) {
        try{
            Optional<Student> stuOptional = studentDao.findByStudentId(id);
            // A missing id throws inside the try and turns into an error response with "Student
            // not found" appended.
            Student student = stuOptional.orElseThrow(() -> new RuntimeException("Student not found"));
            // The snapshot must be built before updateRequestFromEntity, because that call changes
            // the loaded entity in place. Only the fields listed here are copied, so the audit's
            // old value holds just these.
            Student oldSnapshot = Student.builder()
                    .id(student.getId())
                    .firstName(student.getFirstName())
                    .lastName(student.getLastName())
                    .dateOfBirth(student.getDateOfBirth())
                    .gender(student.getGender())
                    .mobile(student.getMobile())
                    .email(student.getEmail())
                    .previousSchoolName(student.getPreviousSchoolName())
                    .profilephoto(student.getProfilephoto())
                    .standard(student.getStandard())
                    .guardianName(student.getGuardianName())
                    .guardianMobileNumber(student.getGuardianMobileNumber())
                    .admissionNumber(student.getAdmissionNumber())
                    .build();
            studentMapper.updateRequestFromEntity(student,studentDto);
            Student saveStudent = studentDao.updateByStudentId(student);
            auditService.logUpdate(
                    "STUDENT",
                    "Student",
                    saveStudent.getId(),
                    saveStudent.getFirstName() + " " + saveStudent.getLastName(),
                    oldSnapshot,
                    saveStudent
            );
            return ApplicationResponse.success("Successfully update student id", saveStudent);
        }catch(Exception e){
            return ApplicationResponse.error("An error occurred while update by student id"+e.getMessage());
        }
    }

    @Override
    public ApplicationResponse<List<StudentPerformanceDTO>> getClassPerformance(Long classId, Long academicYearId) {
        // Builds one row per active student in each assignment of the class for that year, so a
        // student placed in two of those assignments appears twice. No assignment gives an error
        // response; assignments without active students give an empty success list.
        try {
            // 1. Find all AcademicClassAssignments for the given class and academic year
            List<AcademicClassAssignment> acaList = academicClassAssignmentRepository
                    .findByClassEntityIdAndAcademicYearId(classId, academicYearId);

            if (acaList.isEmpty()) {
                return ApplicationResponse.error("No class assignments found for given class and academic year");
            }

            List<StudentPerformanceDTO> performanceList = new ArrayList<>();

            for (AcademicClassAssignment aca : acaList) {
                Long acaId = aca.getId();

                // 2. Get students mapped to this class assignment
                List<StudentClassAssignment> studentAssignments = assignmentRepository
                        .findByAcademicClassAssignmentIdAndIsActiveTrue(acaId);

                for (StudentClassAssignment sca : studentAssignments) {
                    Long studentId = sca.getStudent().getId();
                    String studentName = sca.getStudent().getFirstName() + " " + sca.getStudent().getLastName();

                    // 3. Get attendance percentage for this student and class assignment
                    List<StudentAttendance> attendances = attendanceRepo
                            .findByStudent_IdAndAcademicClassAssignment_Id(studentId, acaId);

                    // Count HALF_DAY_PRESENT as 0.5
                    double presentCount = attendances.stream()
                            .mapToDouble(a -> a.getStatus() == AttendanceStatus.PRESENT ? 1.0
                            : a.getStatus() == AttendanceStatus.HALF_DAY_PRESENT ? 0.5 : 0.0)
                            .sum();

                    // HALF_DAY_PRESENT counts as 0.5 and every other status counts as 0. For
                    // example, 18 present and 2 half-day out of 20 records gives (18 + 1) * 100 /
                    // 20 = 95.0. With no records the result is 0.0, which avoids dividing by zero.
                    double attendancePercentage = attendances.isEmpty() ? 0.0 : (presentCount * 100.0) / attendances.size();


                    // 4. Get total marks for this student for this class assignment
                    List<StudentExamMark> allMarks = examMarkRepo.findAll();
                    // Loads every exam-mark row and filters in memory down to this student and
                    // this assignment. Each grandTotal is truncated to an int, null totals count
                    // as 0, and the results are summed across all exams.
                    int totalMarks = allMarks.stream()
                            .filter(m -> m.getStudent() != null
                            && m.getStudent().getId().equals(studentId)
                            && m.getAcademicClassAssignment() != null
                            && m.getAcademicClassAssignment().getId().equals(acaId))
                            .mapToInt(m -> m.getGrandTotal() != null ? m.getGrandTotal().intValue() : 0)
                            .sum();

                    // 5. Determine performance category
                    String grade;
                    // The bands apply to the summed total, not to a percentage. For example, a
                    // total of 70 gets B, 45 gets C and 44 gets D.
                    if (totalMarks >= 75) {
                        grade = "A";
                    } else if (totalMarks >= 60) {
                        grade = "B";
                    } else if (totalMarks >= 45) {
                        grade = "C";
                    } else {
                        grade = "D";
                    }

                    // 6. Build DTO
                    StudentPerformanceDTO dto = new StudentPerformanceDTO();
                    dto.setStudentId(studentId);
                    dto.setStudentName(studentName);
                    dto.setAttendancePercentage(attendancePercentage);
                    dto.setTotalMarks(totalMarks);
                    dto.setGrade(grade);
                    dto.setAcademicYearId(academicYearId);

                    performanceList.add(dto);
                }
            }

            return ApplicationResponse.success("Class performance fetched successfully", performanceList);

        } catch (Exception e) {
            return ApplicationResponse.error("Error while fetching class performance: " + e.getMessage());
        }
    }

    @Override
    public ApplicationResponse<StudentPerformanceDTO> getStudentPerformance(Long studentId, Long academicYearId) {
        // Which placement counts is decided by placementOf; a student with no placement gets an
        // error response.
        try {
            // 1. Find student's class assignment
            java.util.Optional<StudentClassAssignment> assignmentOpt = placementOf(studentId, academicYearId);

            if (assignmentOpt.isEmpty()) {
                return ApplicationResponse.error("Student has not been assigned to any class");
            }

            StudentClassAssignment sca = assignmentOpt.get();
            AcademicClassAssignment aca = sca.getAcademicClassAssignment();
            Long acaId = aca.getId();
            String studentName = sca.getStudent().getFirstName() + " " + sca.getStudent().getLastName();

            // 2. Get Attendance Percentage
            List<StudentAttendance> attendances = attendanceRepo.findByStudent_IdAndAcademicClassAssignment_Id(studentId, acaId);
            // Attendance, total and grade follow the same rules as getClassPerformance, but only
            // for the chosen placement.
            double presentCount = attendances.stream()
                    .mapToDouble(a -> a.getStatus() == AttendanceStatus.PRESENT ? 1.0
                    : a.getStatus() == AttendanceStatus.HALF_DAY_PRESENT ? 0.5 : 0.0)
                    .sum();
            double attendancePercentage = attendances.isEmpty() ? 0.0 : (presentCount * 100.0) / attendances.size();

            // 3. Get Total Marks and Grade
            List<StudentExamMark> allMarks = examMarkRepo.findAll();
            int totalMarks = allMarks.stream()
                    .filter(m -> m.getStudent() != null && m.getStudent().getId().equals(studentId)
                    && m.getAcademicClassAssignment() != null && m.getAcademicClassAssignment().getId().equals(acaId))
                    .mapToInt(m -> m.getGrandTotal() != null ? m.getGrandTotal().intValue() : 0)
                    .sum();

            String grade;
            // Same grade bands as getClassPerformance, applied to this student's summed total.
            if (totalMarks >= 75) {
                grade = "A";
            } else if (totalMarks >= 60) {
                grade = "B";
            } else if (totalMarks >= 45) {
                grade = "C";
            } else {
                grade = "D";
            }

            // 4. Calculate Rank in Class
            // Get all active students of the class in the academic year
            Long classId = aca.getClassEntity().getId();
            // When no year is requested, the placement's own year is used both for the class
            // lookup and for the returned DTO.
            Long yearId = academicYearId != null ? academicYearId : aca.getAcademicYear().getId();

            // Re-using logic similar to getClassPerformance
            List<AcademicClassAssignment> acaList = academicClassAssignmentRepository
                    .findByClassEntityIdAndAcademicYearId(classId, yearId);

            List<Long> allStudentIds = new ArrayList<>();
            for (AcademicClassAssignment a : acaList) {
                // Ids are gathered from the active placements in every assignment of the class for
                // that year, so the list can include the student being ranked.
                allStudentIds.addAll(assignmentRepository.findByAcademicClassAssignmentIdAndIsActiveTrue(a.getId())
                        .stream().map(scaItem -> scaItem.getStudent().getId()).toList());
            }

            // Calculate totals for all students to find rank
            int rankCount = 1;
            // Rank is 1 plus the number of other students whose total is strictly higher, so tied
            // students share a rank. For example, if the others have 90, 70 and 70 and this
            // student has 70, the rank is 2.
            for (Long otherStudentId : allStudentIds) {
                // Skips the student being ranked.
                if (!otherStudentId.equals(studentId)) {
                    // Another student's total sums their marks tied to any of the class's
                    // assignments for the year, found by matching ids against acaList.
                    int otherTotal = allMarks.stream()
                            .filter(m -> m.getStudent() != null && m.getStudent().getId().equals(otherStudentId)
                            && m.getAcademicClassAssignment() != null
                            && acaList.stream().anyMatch(a -> a.getId().equals(m.getAcademicClassAssignment().getId())))
                            .mapToInt(m -> m.getGrandTotal() != null ? m.getGrandTotal().intValue() : 0)
                            .sum();
                    if (otherTotal > totalMarks) {
                        rankCount++;
                    }
                }
            }

            StudentPerformanceDTO dto = new StudentPerformanceDTO();
            dto.setStudentId(studentId);
            dto.setStudentName(studentName);
            dto.setAttendancePercentage(attendancePercentage);
            dto.setTotalMarks(totalMarks);
            dto.setGrade(grade);
            // yearId is returned rather than the raw argument, so the DTO carries the year that
            // was actually used.
            dto.setAcademicYearId(yearId);
            dto.setRank(rankCount);

            return ApplicationResponse.success("Student performance fetched successfully", dto);

        } catch (Exception e) {
            return ApplicationResponse.error("Error while fetching student performance: " + e.getMessage());
        }
    }

    @Override
    public ApplicationResponse<List<Map<String, Object>>> getStudentTrajectory(Long studentId, Long academicYearId) {
        // With a year, only exam marks from that year's assignments are read; without one, all of
        // the student's exam marks are read.
        try {
            List<StudentExamMark> examMarks;
            if (academicYearId != null) {
                examMarks = examMarkRepo.findByStudentIdAndAcademicClassAssignment_AcademicYear_Id(studentId, academicYearId);
            } else {
                examMarks = examMarkRepo.findByStudentId(studentId);
            }

            List<Map<String, Object>> result = new ArrayList<>();
            if (examMarks.isEmpty()) {
                // No marks is reported as a success with an empty list, not as an error.
                return ApplicationResponse.success("No exam marks found for student", result);
            }
            
            // Take only the last exam mark entry
            StudentExamMark latestExamMark = examMarks.get(examMarks.size() - 1);
            // The last element, in whatever order the repository returns, is treated as the latest
            // exam. Its assignment id limits the class averages below.
            Long acaId = latestExamMark.getAcademicClassAssignment().getId();

            for (StudentSubjectMark sm : latestExamMark.getSubjectMarks()) {
                Map<String, Object> map = new HashMap<>();
                
                // Get Subject Name
                String subjectName = sm.getExamSubject().getSubjectName();
                // Uses the exam subject's own name first, then the linked subject's name, and
                // finally "Unknown".
                if (subjectName == null && sm.getExamSubject().getSubject() != null) {
                    subjectName = sm.getExamSubject().getSubject().getSubjectName();
                }
                map.put("subject", subjectName != null ? subjectName : "Unknown");

                // Student Score for this subject
                map.put("score", sm.getObtainedTotal() != null ? sm.getObtainedTotal().intValue() : 0);

                // Class Average for the same subject and assignment
                List<StudentSubjectMark> classSubjectMarks = subjectMarkRepo
                        .findByExamSubjectIdAndStudentExamMark_AcademicClassAssignment_Id(sm.getExamSubject().getId(), acaId);
                
                // The average covers every mark for this exam subject in the same assignment,
                // including this student's own, with null totals counted as 0. No marks gives 0.0.
                double avg = classSubjectMarks.stream()
                        .mapToDouble(m -> m.getObtainedTotal() != null ? m.getObtainedTotal().doubleValue() : 0.0)
                        .average()
                        .orElse(0.0);
                // Rounds to two decimals. For example, 72.456 becomes 7245.6, rounds to 7246, and
                // is returned as 72.46.
                map.put("avg", Math.round(avg * 100.0) / 100.0);

                result.add(map);
            }

            return ApplicationResponse.success("Student academic trajectory fetched successfully", result);
        } catch (Exception e) {
            return ApplicationResponse.error("Error while fetching trajectory: " + e.getMessage());
        }
    }

    @Override
    public ApplicationResponse<Map<String, Object>> getStudentHomeworkStats(Long studentId, Long academicYearId) {
        try {
            // Which placement counts is decided by placementOf. Without one, the stats come back
            // as zeros inside a success response.
            java.util.Optional<StudentClassAssignment> assignmentOpt = placementOf(studentId, academicYearId);

            if (assignmentOpt.isEmpty()) {
                // These zeros are Integer values in an immutable Map.of. The normal path puts Long
                // values in a HashMap, so consumers should not rely on the numeric type.
                return ApplicationResponse.success("Student not assigned to any class", Map.of(
                        "assigned", 0,
                        "completed", 0,
                        "pending", 0,
                        "percentage", 0
                ));
            }

            StudentClassAssignment sca = assignmentOpt.get();
            List<HomeworkStudentStatus> list = homeworkStatusRepo.findByStudentClassAssignment_Id(sca.getId());

            long total = list.size();
            // Only status text equal to COMPLETED, ignoring case, counts as completed. Any other
            // value, including null, counts as pending.
            long completed = list.stream().filter(s -> "COMPLETED".equalsIgnoreCase(s.getStatus())).count();
            long pending = total - completed;
            double percentage = total == 0 ? 0 : (completed * 100.0) / total;

            Map<String, Object> response = new HashMap<>();
            response.put("assigned", total);
            response.put("completed", completed);
            response.put("pending", pending);
            // Math.round on a double returns a long. For example, 7 of 9 completed is 77.78 and is
            // reported as 78.
            response.put("percentage", Math.round(percentage));

            return ApplicationResponse.success("Student homework stats fetched successfully", response);
        } catch (Exception e) {
            return ApplicationResponse.error("Error while fetching student homework stats: " + e.getMessage());
        }
    }

    @Override
    @Transactional
    public ApplicationResponse<?> resendPassword(Long id) {
        // Replaces the password of the parent linked through the mapping with the highest id, then
        // mails it. If the mail fails, the change is rolled back so the previous password keeps
        // working.
        try {
            // 1. Fetch student
            Student student = studentRepository.findById(id)
                    .orElseThrow(() -> new RuntimeException("Student not found with id: " + id));

            // 2. Find parent mapping
            ParentStudentMapping mapping = mappingRepository.findFirstByStudentIdOrderByIdDesc(student.getId())
                    .orElseThrow(() -> new RuntimeException("Parent mapping not found for student: " + student.getFirstName()));

            User parent = mapping.getParent();

            // 3. Find parent account
            UserAccount account = userAccountRepository.findByUserIdAndRole(parent.getId(), Role.PARENTS)
                    .orElseThrow(() -> new RuntimeException("No parent user account found for student: " + student.getFirstName()));

            // 4. Generate new password
            String password = String.format("%06d", 100000 + SECURE_RANDOM.nextInt(900000));
            // The new password falls in the same six-digit range as at registration, and
            // firstLogin is set back to true.
            account.setPassword(passwordEncoder.encode(password));
            account.setFirstLogin(true);
            userAccountRepository.save(account);

            auditService.logAction(
                    "STUDENT",
                    AuditAction.PASSWORD_RESET,
                    "Parent",
                    parent.getId(),
                    "Regenerated and resent password for parent of student: " + student.getFirstName() + " " + student.getLastName(),
                    null, null,
                    AuditStatus.SUCCESS,
                    null
            );

            // 5. Send email
            try {
                // A send can fail by throwing or by returning a status other than exactly
                // "success". Both outcomes end in the same catch below.
                ApplicationResponse<String> sent = emailSender.sendRegistrationEmail(
                        parent.getEmail(),
                        parent.getFirstname(),
                        parent.getEmail(),
                        password
                );
                // A failed send comes back as an error response, not as an exception.
                if (!"success".equals(sent.getStatus())) {
                    throw new IllegalStateException(sent.getMessage());
                }
            } catch (Exception ex) {
                System.err.println("Failed to send resend-password email to parent: " + ex.getMessage());
                // Marking rollback-only undoes the saved password and anything else this
                // transaction wrote, while the method still returns an error response.
                markRollbackOnly();
                return ApplicationResponse.error("Failed to resend password: " + ex.getMessage());
            }

            return ApplicationResponse.success("Password regenerated and sent to parent email successfully.", null);
        } catch (Exception e) {
            e.printStackTrace();
            // A missing student, mapping or account ends here, with the lookup's message in the
            // response.
            return ApplicationResponse.error("Failed to resend password: " + e.getMessage());
        }
    }

    /**
     * The student's assignment of the requested year; without a year, the active one, else the
     * latest.
     */
    private java.util.Optional<StudentClassAssignment> placementOf(Long studentId, Long academicYearId) {
        if (academicYearId != null) {
            return assignmentRepository.findByStudentIdAndAcademicClassAssignment_AcademicYear_Id(studentId, academicYearId);
        }
        // or() is lazy, so the latest-by-id query runs only when the student has no active
        // placement.
        return assignmentRepository.findByStudentIdAndIsActiveTrue(studentId)
                .or(() -> assignmentRepository.findFirstByStudentIdOrderByIdDesc(studentId));
    }

    /**
     * The guard makes this a no-op when no transaction is running, because
     * currentTransactionStatus would throw in that case.
     */
    private static void markRollbackOnly() {
        if (TransactionSynchronizationManager.isActualTransactionActive()) {
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
        }
    }
}
