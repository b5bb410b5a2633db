/*
 * Manages which students sit in which class section for each academic year, stored as
 * StudentClassAssignment rows that point to an AcademicClassAssignment holding class, section and
 * year. Both assign methods first call deactivateOtherYearsRow, so a student's active row of
 * another year is switched off before the target year's row is written. The read methods load rows
 * through the repositories and map them with mapToDto or mapToSearchDto, adding class counts,
 * unassigned students, today's attendance or the school id as each needs. Every method wraps its
 * result in ApplicationResponse, while unknown section or student ids in the assign methods and
 * getByAcademicClassAssignmentId throw RuntimeException.
 */
package com.solledex.NambaSchool.MainService;

import com.solledex.NambaSchool.Main.AcademicClassAssignment;
import com.solledex.NambaSchool.Main.StudentClassAssignment;
import com.solledex.NambaSchool.MainDto.ClassAssignmentResponseDTO;
import com.solledex.NambaSchool.MainDto.ClassAssignmentWrapperDTO;
import com.solledex.NambaSchool.MainDto.SectionDTO;
import com.solledex.NambaSchool.MainDto.StudentAssignmentMappingDTO;
import com.solledex.NambaSchool.MainDto.StudentClassAssignmentDTO;
import com.solledex.NambaSchool.MainDto.StudentClassAssignmentRequestDTO;
import com.solledex.NambaSchool.MainDto.StudentSearchDto;
import com.solledex.NambaSchool.MainDto.StudentSimpleDTO;
import com.solledex.NambaSchool.MainRepository.AcademicClassAssignmentRepository;
import com.solledex.NambaSchool.MainRepository.StudentClassAssignmentRepository;
import com.solledex.NambaSchool.RollNo.RollNumberTemplate;
import com.solledex.NambaSchool.RollNo.RollNumberTemplateRepository;
import com.solledex.NambaSchool.RollNo.RollNumberTemplateServiceImpl;
import com.solledex.NambaSchool.SchoolProfile.SchoolProfile;
import com.solledex.NambaSchool.SchoolProfile.SchoolProfileRepository;
import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;
import com.solledex.NambaSchool.attendance.StudentAttendance;
import com.solledex.NambaSchool.attendance.StudentAttendanceRepository;
import com.solledex.NambaSchool.profilePhotos.PhotoService;
import com.solledex.NambaSchool.studentRegister.Student;
import com.solledex.NambaSchool.studentRegister.StudentCurrentClassDTO;
import com.solledex.NambaSchool.studentRegister.StudentRepository;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@AllArgsConstructor
public class StudentClassAssignmentServiceImpl implements StudentClassAssignmentService {

    /**
     * Stores the StudentClassAssignment rows that link a student to a section; every save and
     * delete in this class goes through it.
     */
    private final StudentClassAssignmentRepository studentAssignmentRepo;
    private final AcademicClassAssignmentRepository academicClassRepo;
    private final StudentRepository studentRepo;
    private final RollNumberTemplateServiceImpl rollNumberTemplateService;
    private final PhotoService photoService;
    private final QrCodeAsyncService asyncService;
    /**
     * Read only by the template pre-check in assignStudentsToClasses.
     */
    private final RollNumberTemplateRepository templateRepository;
    /**
     * Read only by getByAcademicClassAssignmentId to attach today's attendance.
     */
    private final StudentAttendanceRepository studentAttendanceRepo;
    /**
     * Read only by getStudentCurrentClass, which takes the school id from the first profile found.
     */
    private final SchoolProfileRepository schoolProfileRepo;

    /**
     * Runs in one transaction and works in two passes. The first pass only reads: it checks that
     * each mapping's section exists and that its year and class have a roll number template,
     * returning an error response on the first miss. The second pass rewrites each section's
     * membership, and all kept or new rows are saved together at the end.
     */
    @Override
    @Transactional
    public ApplicationResponse<Void> assignStudentsToClasses(
            StudentClassAssignmentRequestDTO request) {

        for (StudentAssignmentMappingDTO mapping : request.getAssignments()) {
            AcademicClassAssignment aca = academicClassRepo.findById(mapping.getAcademicClassAssignmentId())
                            .orElseThrow(() -> new RuntimeException("Academic class assignment not found: " + mapping.getAcademicClassAssignmentId()));

            // The template is matched on the section's year and class, so all sections of one
            // class in a year need the same single template.
            RollNumberTemplate template = templateRepository.findByAcademicYearIdAndClassEntities_Id(
                    aca.getAcademicYear().getId(),
                    aca.getClassEntity().getId()
            ).orElse(null);

            // Returning instead of throwing still leaves the data untouched, since this pass has
            // made no writes.
            if (template == null) {
                return ApplicationResponse.error("Please assign roll number template for class : " + aca.getClassEntity().getClassName());
            }
        }

        List<StudentClassAssignment> newAssignments = new ArrayList<>();
        Set<Long> acaIdsToUpdate = new HashSet<>();

        // Second pass: the section is looked up again, as the first pass keeps nothing it loaded.
        for (StudentAssignmentMappingDTO mapping : request.getAssignments()) {

            AcademicClassAssignment aca = academicClassRepo
                    .findById(mapping.getAcademicClassAssignmentId())
                    .orElseThrow(() -> new RuntimeException("Academic class assignment not found"));

            List<Long> studentIds = mapping.getStudentIds();

            // A non-empty list makes the section's active members these students in this order; a
            // null or empty list empties the section in the else branch.
            if(studentIds != null && !studentIds.isEmpty()){
                // Positions restart at 1 for each section and follow the order of studentIds: for
                // [7, 3, 9] student 7 gets 1, student 3 gets 2 and student 9 gets 3.
                int position = 1;

                // Active students of this section who are not in studentIds are removed from it.
                Set<Long> keptIds = new HashSet<>(studentIds);
                List<StudentClassAssignment> removed = studentAssignmentRepo.findByAcademicClassAssignmentIdAndIsActiveTrue(aca.getId()).stream()
                        .filter(a -> !keptIds.contains(a.getStudent().getId()))
                        .toList();
                // Dropped rows lose position and roll number as well as the active flag, so they
                // no longer hold a place in the section's numbering.
                removed.forEach(a -> {
                    a.setIsActive(false);
                    a.setPosition(null);
                    a.setRollNumber(null);
                });
                studentAssignmentRepo.saveAll(removed);

                for (Long studentId : studentIds) {

                    // A missing student throws RuntimeException, and with @Transactional the
                    // default rollback on unchecked exceptions undoes the earlier writes of this
                    // call.
                    Student student = studentRepo.findById(studentId)
                            .orElseThrow(() -> new RuntimeException("Student not found: " + studentId));

                    // An active row of another year is deactivated and kept. The lookup returns the
                    // student's row of this year, since a student has one row per year. An existing
                    // row is moved to this section rather than duplicated. Its rollNumber is left as
                    // it was.
                    Long yearId = aca.getAcademicYear().getId();
                    deactivateOtherYearsRow(studentId, yearId);
                    Optional<StudentClassAssignment> existingOpt = studentAssignmentRepo.findByStudentIdAndAcademicClassAssignment_AcademicYear_Id(studentId, yearId);

                    if (existingOpt.isPresent()) {
                        StudentClassAssignment existing = existingOpt.get();

                        // The row is moved by repointing it at this section; academicYearId is
                        // written too so the stored column matches the section's year.
                        existing.setAcademicClassAssignment(aca);
                        existing.setAcademicYearId(aca.getAcademicYear().getId());
                        existing.setPosition(position++);
                        // Also reactivates a row of this year that an earlier unassignment
                        // switched off.
                        existing.setIsActive(true);

                        newAssignments.add(existing);

                    } else {
                        // The builder sets no rollNumber here, so new rows start without one.
                        StudentClassAssignment entity = StudentClassAssignment.builder()
                                .student(student)
                                .academicClassAssignment(aca)
                                .academicYearId(aca.getAcademicYear().getId())
                                .position(position ++)
                                .isActive(true)
                                .build();
                        newAssignments.add(entity);
                    }
                }
                acaIdsToUpdate.add(aca.getId());
            }else{
                // Deactivate all active students of this section
                List<StudentClassAssignment> existingAssignments =
                        studentAssignmentRepo.findByAcademicClassAssignmentIdAndIsActiveTrue(aca.getId());

                // The empty check only skips a saveAll call with nothing to save.
                if (!existingAssignments.isEmpty()) {
                    existingAssignments.forEach(a -> {
                        a.setIsActive(false);
                        a.setPosition(null);
                        a.setRollNumber(null);
                    });
                    studentAssignmentRepo.saveAll(existingAssignments);
                }
                acaIdsToUpdate.add(aca.getId());
            }
        }
        // Kept and new rows of every mapping are saved together; the flush sends the SQL now,
        // inside the transaction, rather than at commit.
        studentAssignmentRepo.saveAll(newAssignments);
        studentAssignmentRepo.flush();

        List<Long> studentIdsToUpdate = newAssignments.stream()
                .map(sca -> sca.getStudent().getId())
                .toList();

        return ApplicationResponse.success("Bulk student assignment completed", null);
    }

    /**
     * Single-section form: each listed student ends with one new active row in this section, with
     * no position and no roll number. Unlike the bulk form it does not check for a roll number
     * template and leaves the section's other members untouched. studentIds must not be null, as
     * the loop iterates it directly.
     */
    @Override
    @Transactional
    public ApplicationResponse<Long> assignStudentsToClass(
            StudentAssignmentMappingDTO request) {

        AcademicClassAssignment newAssignment = academicClassRepo
                .findById(request.getAcademicClassAssignmentId())
                .orElseThrow(() -> new RuntimeException("Academic class assignment not found"));

        List<StudentClassAssignment> newAssignments = new ArrayList<>();

        for (Long studentId : request.getStudentIds()) {

            Student student = studentRepo.findById(studentId)
                    .orElseThrow(() -> new RuntimeException("Student not found: " + studentId));

            // An active row of another year is deactivated and kept, as in the bulk form.
            Long yearId = newAssignment.getAcademicYear().getId();
            deactivateOtherYearsRow(studentId, yearId);
            Optional<StudentClassAssignment> existing = studentAssignmentRepo.findByStudentIdAndAcademicClassAssignment_AcademicYear_Id(studentId, yearId);
            // Student has a row in this year (one per year) → delete that assignment
            if (existing.isPresent()) {
                // The student's row of this year is deleted, not deactivated. The delete is flushed
                // first, as the new row below reuses its student and year.
                studentAssignmentRepo.delete(existing.get());
                studentAssignmentRepo.flush();
            }

            // Assign student to new class: No rollNumber, active = true
            StudentClassAssignment newAssignmentEntity =
                    StudentClassAssignment.builder()
                            .student(student)
                            .academicClassAssignment(newAssignment)
                            .academicYearId(newAssignment.getAcademicYear().getId())
                            .isActive(true)
                            .rollNumber(null)
                            .build();

            newAssignments.add(newAssignmentEntity);

        }

        // New rows are saved together after the loop; the response carries the section id from the
        // request.
        studentAssignmentRepo.saveAll(newAssignments);
        return ApplicationResponse.success(
                "Students reassigned successfully",
                newAssignment.getId()
        );
    }

    /**
     * Same as getAllAssignments(null): active rows of every year.
     */
    @Override
    public ApplicationResponse<List<ClassAssignmentWrapperDTO>> getAllAssignments() {
        return getAllAssignments(null);
    }

    /**
     * Loads rows, groups them by class rather than by section, and for each class compares the
     * count of students whose standard is that class with the repository's count of assigned
     * students.
     */
    @Override
    public ApplicationResponse<List<ClassAssignmentWrapperDTO>> getAllAssignments(Long acaId) {

        List<StudentClassAssignment> assignments;
        // acaId is passed to the query as an academic year id: non-null returns all rows of that
        // year, active or inactive; null returns active rows of every year.
        if(acaId != null){
            assignments = studentAssignmentRepo.findByAcademicClassAssignment_AcademicYear_Id(acaId);
        }else{
            assignments = studentAssignmentRepo.findByIsActiveTrue();
        }

        // Group assignments by class ID
        Map<Long, List<StudentClassAssignment>> classMap = assignments.stream()
                .collect(Collectors.groupingBy(
                        sca -> sca.getAcademicClassAssignment().getClassEntity().getId()
                ));

        // Groups come from groupingBy's HashMap, so class order in the result is unspecified; each
        // group holds at least one row, so get(0) below always finds one for the class name.
        List<ClassAssignmentWrapperDTO> result = new ArrayList<>();

        // Build wrapper response for each class
        for (Map.Entry<Long, List<StudentClassAssignment>> entry : classMap.entrySet()) {

            // allStudentsAssigned is true only when both counts are non-null and equal: 40
            // students of standard 5 with 40 assigned gives true, 40 with 38 gives false.
            Long classId = entry.getKey();
            List<StudentClassAssignment> classAssignments = entry.getValue();

            // Total students in this class
            Long totalStudents = studentRepo.countByStandard(classId);

            // Assigned students in this class
            Long assignedStudents = studentAssignmentRepo.countAssignedStudentsByClassId(classId);

            // Determine if ALL students are assigned
            boolean allAssigned = (totalStudents != null && assignedStudents != null &&
                    totalStudents.equals(assignedStudents));

            // Convert assignments to DTO
            List<StudentClassAssignmentDTO> studentList = classAssignments.stream()
                    .map(this::mapToDto)
                    .toList();

            // Build wrapper DTO
            result.add(
                    ClassAssignmentWrapperDTO.builder()
                            .classId(classId)
                            .className(
                                    classAssignments.get(0)
                                            .getAcademicClassAssignment()
                                            .getClassEntity()
                                            .getClassName()
                            )
                            .allStudentsAssigned(allAssigned)
                            .students(studentList)
                            .build()
            );
        }

        return ApplicationResponse.success("Fetched all", result);
    }

    /**
     * Removes the row outright by its own id, not by student id, whereas the assign paths mostly
     * just clear isActive.
     */
    @Override
    public ApplicationResponse<String> deleteAssignment(Long id) {
        studentAssignmentRepo.deleteById(id);
        return ApplicationResponse.success("Deleted", "OK");
    }

    /**
     * Expects the student and the section's class, section and year to be present; the student
     * name is first and last name joined by a space.
     */
    private StudentClassAssignmentDTO mapToDto(StudentClassAssignment assign) {
        return StudentClassAssignmentDTO.builder()
                .id(assign.getId())
                .studentId(assign.getStudent().getId())
                .studentName(assign.getStudent().getFirstName() + " " + assign.getStudent().getLastName())
                .studentProfile(assign.getStudent().getProfilephoto())
                .className(assign.getAcademicClassAssignment().getClassEntity().getClassName())
                .sectionName(assign.getAcademicClassAssignment().getSection().getSectionName())
                .academicYear(assign.getAcademicClassAssignment().getAcademicYear().getName())
                .position(assign.getPosition())
                .rollNumber(assign.getRollNumber())
                .isActive(assign.getIsActive())
                .build();
    }

    @Override
    public ApplicationResponse<List<StudentSearchDto>> searchStudents(String search) {
        return searchStudents(search, null);
    }

    /**
     * academicYearId narrows the repository search to one year, and null uses the overload without
     * it; the text matching itself lives in the repository query.
     */
    @Override
    public ApplicationResponse<List<StudentSearchDto>> searchStudents(String search, Long academicYearId) {
        List<StudentClassAssignment> rawList;
        if(academicYearId != null){
            rawList = studentAssignmentRepo.searchStudents(search, academicYearId);
        }else {
            // search without an academic year filter
            rawList = studentAssignmentRepo.searchStudents(search);
        }
        List<StudentSearchDto> list = rawList.stream()
                .map(this::mapToSearchDto)
                .toList();

        return ApplicationResponse.success("Students fetched successfully", list);
    }

    /**
     * Unlike mapToDto, tolerates a missing section link, class or section, giving empty strings
     * for their names.
     */
    private StudentSearchDto mapToSearchDto(StudentClassAssignment sca) {
        Student student = sca.getStudent();
        AcademicClassAssignment aca = sca.getAcademicClassAssignment();

        return StudentSearchDto.builder()
                .studentId(student.getId())
                .studentClassAssignmentId(sca.getId())
                .studentName(student.getFirstName() + " " + student.getLastName())
                .rollNo(sca.getRollNumber())
                .admissionNo(student.getAdmissionNumber())
                .dob(student.getDateOfBirth())
                .fatherName(student.getFatherName())
                .className(
                        aca != null && aca.getClassEntity() != null
                                ? aca.getClassEntity().getClassName()
                                : ""
                )
                .sectionName(
                        aca != null && aca.getSection() != null
                                ? aca.getSection().getSectionName()
                                : ""
                )
                .build();
    }

    /**
     * Not part of the interface. Builds one class's view: its sections with their active students,
     * and the students whose standard is this class but who have no active row in it.
     */
    public ApplicationResponse<ClassAssignmentResponseDTO> getClassWiseAssignments(Long classId) {

        List<AcademicClassAssignment> acaList = academicClassRepo.findByClassEntityId(classId);

        List<Student> students = studentRepo.findByStandard(classId);
        // Only active rows are kept. A student with only inactive rows counts as unassigned below.
        List<StudentClassAssignment> assignments =
                studentAssignmentRepo.findByAcademicClassAssignment_ClassEntity_Id(classId).stream()
                        .filter(sca -> Boolean.TRUE.equals(sca.getIsActive()))
                        .toList();

        // Keyed by student id; toMap has no merge function, so two active rows for one student in
        // this class make it throw IllegalStateException.
        Map<Long, StudentClassAssignment> assignmentMap =
                assignments.stream()
                        .collect(Collectors.toMap(
                                sca -> sca.getStudent().getId(),
                                sca -> sca
                        ));

        // 🔥 Build Sections
        List<SectionDTO> sectionList = new ArrayList<>();

        // Each section's students are found by scanning all active rows of the class and keeping
        // those whose section id matches.
        for (AcademicClassAssignment aca : acaList) {

            List<StudentClassAssignmentDTO> sectionStudents =
                    assignments.stream()
                            .filter(sca ->
                                    sca.getAcademicClassAssignment()
                                            .getId().equals(aca.getId()))
                            .map(this::mapToDto)
                            .toList();

            sectionList.add(
                    SectionDTO.builder()
                            .acaId(aca.getId())
                            .sectionName(aca.getSection().getSectionName())
                            .students(sectionStudents)
                            .build()
            );
        }

        // 🔥 Unassigned Students
        List<StudentSimpleDTO> unassigned =
                students.stream()
                        .filter(s -> !assignmentMap.containsKey(s.getId()))
                        .map(s -> StudentSimpleDTO.builder()
                                .studentId(s.getId())
                                .studentName(s.getFirstName() + " " + s.getLastName())
                                .isAssigned(false)
                                .build())
                        .toList();

        // className is null when the class has no sections, as it is read from the first section.
        ClassAssignmentResponseDTO response =
                ClassAssignmentResponseDTO.builder()
                        .classId(classId)
                        .className(acaList.isEmpty() ? null :
                                acaList.get(0).getClassEntity().getClassName())
                        .sections(sectionList)
                        .unassignedStudents(unassigned)
                        .build();

        return ApplicationResponse.success("Class-wise assignments fetched", response);
    }

    /**
     * Reads the student's single active row; the repository returns an Optional, so Spring Data
     * throws if more than one active row matches.
     */
    @Override
    public ApplicationResponse<StudentCurrentClassDTO> getStudentCurrentClass(Long studentId) {

        Optional<StudentClassAssignment> optional =
                studentAssignmentRepo.findByStudentIdAndIsActiveTrue(studentId);

        // 🔹 Fetch schoolId (single tenant assumption)
        Long schoolId = schoolProfileRepo.findAll()
                .stream()
                .findFirst()
                .map(SchoolProfile::getSchoolId)
                .orElse(null);

        // An unassigned student still gets a success response, with isLogger false and no class
        // fields. In both replies schoolId is whichever profile findAll lists first, or null when
        // there is none.
        if (optional.isEmpty()) {
            return ApplicationResponse.success(
                    "Student is not assigned to any class",
                    StudentCurrentClassDTO.builder()
                            .studentId(studentId)
                            .schoolId(schoolId)
                            .isLogger(false)
                            .build()
            );
        }

        StudentClassAssignment sca = optional.get();
        Student student = sca.getStudent();
        AcademicClassAssignment aca = sca.getAcademicClassAssignment();

        // isLogger is true only on this path; every class, section and year field comes from the
        // active row's section.
        StudentCurrentClassDTO dto =
                StudentCurrentClassDTO.builder()
                        // 🔑 Student info
                        .studentId(student.getId())
                        .studentName(student.getFirstName() + " " + student.getLastName())
                        .isLogger(true)

                        // 🔗 Mapping info
                        .studentClassAssignmentId(sca.getId())
                        .academicClassAssignmentId(aca.getId())
                        .rollNumber(sca.getRollNumber())

                        // 📘 Class
                        .classId(aca.getClassEntity().getId())
                        .className(aca.getClassEntity().getClassName())

                        // 📗 Section
                        .sectionId(aca.getSection().getId())
                        .sectionName(aca.getSection().getSectionName())

                        // 📅 Academic Year
                        .academicYearId(aca.getAcademicYear().getId())
                        .academicYearName(aca.getAcademicYear().getName())

                        // 🏫 School / Tenant
                        .schoolId(schoolId)
                        .build();

        return ApplicationResponse.success(
                "Student current class fetched",
                dto
        );
    }

    /**
     * Returns the section's active students, each with today's attendance status; a missing
     * section id throws before anything else is read.
     */
    @Override
    public ApplicationResponse<List<StudentClassAssignmentDTO>> getByAcademicClassAssignmentId(Long acaId) {

        AcademicClassAssignment aca = academicClassRepo.findById(acaId)
                .orElseThrow(() -> new RuntimeException("Academic class assignment not found"));

        // LocalDate.now() uses the server's default time zone, so today is the server's date.
        List<StudentAttendance> todayAttendanceList =
                studentAttendanceRepo.findByAcademicClassAssignmentIdAndDate(acaId,  LocalDate.now());

        // Records without a student are skipped; if a student has several records the first is
        // kept, and a null status becomes NOT_MARKED. Students with no record also get NOT_MARKED
        // below.
        Map<Long, String> attendanceMap = todayAttendanceList.stream()
                .filter(sa -> sa.getStudent() != null)
                .collect(Collectors.toMap(
                        sa -> sa.getStudent().getId(),
                        sa -> sa.getStatus() != null ? sa.getStatus().name() : "NOT_MARKED",
                        (existing, replacement) -> existing
                ));

        List<StudentClassAssignmentDTO> students = studentAssignmentRepo
                .findByAcademicClassAssignmentIdAndIsActiveTrue(acaId).stream()
                .map(assign -> {
                    StudentClassAssignmentDTO dto = mapToDto(assign);
                    // ✅ Set attendanceStatus from map
                    dto.setAttendanceStatus(
                            attendanceMap.getOrDefault(assign.getStudent().getId(), "NOT_MARKED")
                    );
                    return dto;
                })
                .toList();

        return ApplicationResponse.success("Students fetched successfully", students);
    }

    /** Deactivates and keeps the student's active row when it belongs to another academic year. */
    private void deactivateOtherYearsRow(Long studentId, Long yearId) {
        // The Optional return means at most one active row per student is expected. Only the
        // active flag is cleared; position and rollNumber stay, unlike rows dropped from a section
        // in assignStudentsToClasses.
        studentAssignmentRepo.findByStudentIdAndIsActiveTrue(studentId)
                .filter(active -> !yearId.equals(active.getAcademicClassAssignment().getAcademicYear().getId()))
                .ifPresent(active -> {
                    active.setIsActive(false);
                    studentAssignmentRepo.save(active);
                });
    }
}
