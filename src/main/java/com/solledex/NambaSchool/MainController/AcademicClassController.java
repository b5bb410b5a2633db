/*
 * REST endpoints under /api/academic-classes, each passing its request parameters or JSON body
 * straight to AcademicClassAssignmentService and returning that service's ApplicationResponse
 * unchanged. The controller holds no state of its own beyond the injected service. Several methods
 * accept an optional Authorization header but never pass it on, so any token checks must happen
 * before the request reaches these methods. The two teacher endpoints take the teacher id from the
 * URL path instead of a query parameter.
 */
package com.solledex.NambaSchool.MainController;

import com.solledex.NambaSchool.MainDto.AcademicClassDTO;
import com.solledex.NambaSchool.MainDto.AcademicClassSectionDTO;
import com.solledex.NambaSchool.MainService.AcademicClassAssignmentService;
import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/academic-classes")
@RequiredArgsConstructor
public class AcademicClassController {

	/**
	 * Final, so the Lombok constructor requires it and Spring injects the single service through
	 * that constructor.
	 */
	private final AcademicClassAssignmentService academicClassService;

	/**
	 * Both create and add-teacher bind the same AcademicClassDTO from the body, and the service
	 * method chosen decides which fields matter.
	 */
	@PostMapping("/save")
	public ApplicationResponse<String> create(@RequestBody AcademicClassDTO academicClassDTO,
			@RequestHeader(value = "Authorization", required = false) String token) {
		return academicClassService.updateAcademicClass(academicClassDTO);
	}

	@PostMapping("/add-teacher")
	public ApplicationResponse<String> addTeacher(@RequestBody AcademicClassDTO academicClassDTO,
			@RequestHeader(value = "Authorization", required = false) String token) {
		return academicClassService.updateTeacherAcademicClass(academicClassDTO);
	}

	/**
	 * Freezing reuses the AcademicClassDTO body, so the service reads whatever freeze data it
	 * needs from that DTO.
	 */
	@PostMapping("/freeze")
	public ApplicationResponse<String> updateFreeze(@RequestBody AcademicClassDTO academicClassDTO,
			@RequestHeader(value = "Authorization", required = false) String token) {
		return academicClassService.updateFreeze(academicClassDTO);
	}

	/**
	 * The id is a required query parameter, so a request without it is rejected by Spring before
	 * the service is called.
	 */
	@DeleteMapping("/delete")
	public ApplicationResponse<String> delete(@RequestParam Long id,
			@RequestHeader(value = "Authorization", required = false) String token) {
		return academicClassService.deleteAcademicClass(id);
	}

	@GetMapping("/findbyid")
	public ApplicationResponse<AcademicClassDTO> getById(@RequestParam Long id,
			@RequestHeader(value = "Authorization", required = false) String token) {
		return academicClassService.getAcademicClassById(id);
	}

	@GetMapping("/findall")
	public ApplicationResponse<List<AcademicClassDTO>> getAll(
			@RequestHeader(value = "Authorization", required = false) String token) {
		return academicClassService.getAllAcademicClasses();
	}

	/**
	 * Returns the classes for the academic id given in the required acaId query parameter.
	 */
	@GetMapping("/findby-academic")
	public ApplicationResponse<List<AcademicClassDTO>> findAcademic(
			@RequestHeader(value = "Authorization", required = false) String token, @RequestParam Long acaId) {
		return academicClassService.findAcademic(acaId);
	}

	/**
	 * Both ids are required query parameters, and the service looks up sections for that year and
	 * class pair.
	 */
	@GetMapping("/getsections")
	public ApplicationResponse<List<AcademicClassSectionDTO>> findAcademicSection(
			@RequestHeader(value = "Authorization", required = false) String token, @RequestParam Long academicYearId,
			@RequestParam Long classEntityId) {
		return academicClassService.findSectionWithClass(academicYearId, classEntityId);
	}

	/**
	 * The wildcard response type leaves the payload shape to the service, and no Authorization
	 * header is declared here.
	 */
	@GetMapping("/teacher/{teacherId}/academic-classes")
	public ApplicationResponse<?> getTeacherAcademicClasses(@PathVariable Long teacherId) {
		return academicClassService.getTeacherAcademicClasses(teacherId);
	}

	@GetMapping("/teacher/{teacherId}/students")
	public ApplicationResponse<?> getTeacherStudents(@PathVariable Long teacherId) {
		return academicClassService.getTeacherStudents(teacherId);
	}

}
