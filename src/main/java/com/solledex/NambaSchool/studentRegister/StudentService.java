/*
 * Declares the student operations the rest of the program relies on: registering one or many
 * students with a token, reading, updating and deleting them, listing by class, building ID cards,
 * and reporting performance, trajectory and homework statistics per academic year. Every method
 * wraps its result in ApplicationResponse.
 */
package com.solledex.NambaSchool.studentRegister;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.List;
import java.util.Map;

public interface StudentService {
     public ApplicationResponse<Student> saveStudent(StudentDto studentDto, String token);

     public ApplicationResponse<List<StudentDto>> getAllStudent();

     public ApplicationResponse<StudentDto>findByStudentId(Long studentId);

     /**
      * Overload of the single-id lookup that also takes an academic year id.
      */
     public ApplicationResponse<StudentDto> findByStudentId(Long id, Long academicId);

     public ApplicationResponse<Student>deleteByStudentId(Long studentId);

     /**
      * Overload of the one-argument delete that takes explicit flags for hard deletion and for
      * sending a notification.
      */
     public ApplicationResponse<Student> deleteByStudentId(Long studentId, Boolean hardDelete, Boolean sendNotification);

     public ApplicationResponse<Student> updateByStudentId(StudentDto studentDto, Long studentId);

     public ApplicationResponse<List<StudentDto>> findStudentsByClassId(Long id);

     /**
      * Batch form of saveStudent; the wildcard response type leaves the payload shape to the
      * implementation.
      */
     public ApplicationResponse<?> saveStudents(List<StudentDto> studentDtos, String token);

     public ApplicationResponse<StudentIDDto> getIdCardByStudentId(Long studentId, Long academicId);

    /**
     * Overload of the two-id ID card lookup that adds a branch id.
     */
    public ApplicationResponse<StudentIDDto> getIdCardByStudentId(Long studentId, Long finalAcademicId, Long branchId);

    public ApplicationResponse<List<StudentPerformanceDTO>> getClassPerformance(Long classId, Long academicYearId);

    public ApplicationResponse<StudentPerformanceDTO> getStudentPerformance(Long studentId, Long academicYearId);

    public ApplicationResponse<List<Map<String, Object>>> getStudentTrajectory(Long studentId, Long academicYearId);

    public ApplicationResponse<Map<String, Object>> getStudentHomeworkStats(Long studentId, Long academicYearId);

    public ApplicationResponse<?> resendPassword(Long studentId);
}
