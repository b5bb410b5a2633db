/*
 * Declares the operations for placing students into class sections by academic year and reading
 * those placements back, each returning its payload inside an ApplicationResponse.
 */
package com.solledex.NambaSchool.MainService;

import com.solledex.NambaSchool.MainDto.ClassAssignmentWrapperDTO;
import com.solledex.NambaSchool.MainDto.StudentAssignmentMappingDTO;
import com.solledex.NambaSchool.MainDto.StudentClassAssignmentDTO;
import com.solledex.NambaSchool.MainDto.StudentClassAssignmentRequestDTO;
import com.solledex.NambaSchool.MainDto.StudentSearchDto;
import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;
import com.solledex.NambaSchool.studentRegister.StudentCurrentClassDTO;

import java.util.List;

public interface StudentClassAssignmentService {

    ApplicationResponse<Long> assignStudentsToClass(StudentAssignmentMappingDTO request);

    ApplicationResponse<List<ClassAssignmentWrapperDTO>> getAllAssignments();

    /**
     * The implementation shown treats acaId as an academic year id: a non-null value returns that
     * year's rows, active or not, grouped by class.
     */
    ApplicationResponse<List<ClassAssignmentWrapperDTO>> getAllAssignments(Long acaId);

    ApplicationResponse<String> deleteAssignment(Long id);

    ApplicationResponse<List<StudentSearchDto>> searchStudents(String search);

    ApplicationResponse<List<StudentSearchDto>> searchStudents(String search, Long acaId);

    /**
     * Bulk form: each mapping sets one section's active list and positions, and an error response
     * comes back if any class lacks a roll number template.
     */
    ApplicationResponse<Void> assignStudentsToClasses(StudentClassAssignmentRequestDTO requestDTO);

    ApplicationResponse<StudentCurrentClassDTO> getStudentCurrentClass(Long studentId);

    ApplicationResponse<List<StudentClassAssignmentDTO>> getByAcademicClassAssignmentId(Long acaId);
}
