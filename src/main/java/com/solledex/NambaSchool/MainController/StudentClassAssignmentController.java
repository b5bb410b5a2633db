/*
 * REST endpoints under /api/student-class-assignment that hand each request to
 * StudentClassAssignmentService and return its ApplicationResponse as is. Two POST endpoints
 * assign students: one takes a multi-class request and returns no payload, the other takes a
 * mapping for a single class and returns a Long. Reads cover all assignments, a name search, a
 * student's current class and assignments by academic class assignment id.
 */
package com.solledex.NambaSchool.MainController;

import com.solledex.NambaSchool.MainDto.ClassAssignmentWrapperDTO;
import com.solledex.NambaSchool.MainDto.StudentAssignmentMappingDTO;
import com.solledex.NambaSchool.MainDto.StudentClassAssignmentDTO;
import com.solledex.NambaSchool.MainDto.StudentClassAssignmentRequestDTO;
import com.solledex.NambaSchool.MainDto.StudentSearchDto;
import com.solledex.NambaSchool.MainService.StudentClassAssignmentService;
import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;
import com.solledex.NambaSchool.studentRegister.StudentCurrentClassDTO;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/student-class-assignment")
@RequiredArgsConstructor
public class StudentClassAssignmentController {

	private final StudentClassAssignmentService studentClassAssignmentService;

	/**
	 * The bulk assignment reports only success or failure through the Void response.
	 */
	@PostMapping("/assign")
	public ApplicationResponse<Void> assignClassesStudents(@RequestBody StudentClassAssignmentRequestDTO dto) {
		return studentClassAssignmentService.assignStudentsToClasses(dto);
	}

	@PostMapping("/class-assign")
	public ApplicationResponse<Long> assignStudents(@RequestBody StudentAssignmentMappingDTO dto) {
		return studentClassAssignmentService.assignStudentsToClass(dto);
	}

	/**
	 * acaId is optional, so when it is omitted the service receives null and decides whether that
	 * means no filter.
	 */
	@GetMapping("/assign-findall")
	public ApplicationResponse<List<ClassAssignmentWrapperDTO>> getAllAssignments(
			@RequestParam(required = false) Long acaId) {
		return studentClassAssignmentService.getAllAssignments(acaId);
	}

	/**
	 * The bare path variable is mapped only for DELETE, so it does not collide with GET paths such
	 * as /search.
	 */
	@DeleteMapping("/{id}")
	public ApplicationResponse<String> deleteAssignment(@PathVariable Long id) {
		return studentClassAssignmentService.deleteAssignment(id);
	}

	/**
	 * The search text is required, while a missing academicYearId arrives at the service as null.
	 */
	@GetMapping("/search")
	public ApplicationResponse<List<StudentSearchDto>> searchStudents(@RequestParam String search,
			@RequestParam(required = false) Long academicYearId) {

		return studentClassAssignmentService.searchStudents(search, academicYearId);
	}

	@GetMapping("/getstudentinfo/{studentId}")
	public ApplicationResponse<StudentCurrentClassDTO> getStudentCurrentClass(@PathVariable Long studentId) {
		return studentClassAssignmentService.getStudentCurrentClass(studentId);
	}

	/**
	 * The acaId value is forwarded as an academic class assignment id, not as an academic year id.
	 */
	@GetMapping("/findby-academic")
	public ApplicationResponse<List<StudentClassAssignmentDTO>> findByAcademic(@RequestParam Long acaId) {
		return studentClassAssignmentService.getByAcademicClassAssignmentId(acaId);
	}
}
