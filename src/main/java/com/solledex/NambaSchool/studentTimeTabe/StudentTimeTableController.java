/*
 * Exposes student timetable records over REST under /api/studenttimetable and hands each call to
 * StudentTimeTableService, returning its ApplicationResponse. Each handler catches any exception
 * and returns an error response whose message is fixed text followed directly by the exception
 * message.
 */
package com.solledex.NambaSchool.studentTimeTabe;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.List;

import lombok.AllArgsConstructor;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@AllArgsConstructor
@RequestMapping("/api/studenttimetable")
public class StudentTimeTableController {

	/**
	 * Set by the Lombok constructor; it is the controller's only collaborator.
	 */
	private final StudentTimeTableService studentTimeTableService;

	/**
	 * No checks happen here; the body goes to the service as received.
	 */
	@PostMapping("/save")
	public ApplicationResponse<StudentTimeTable> createStudentTimeTable(
			@RequestBody StudentTimeTableDto studentTimeTableDto) {

		try {
			return studentTimeTableService.createStudentTimeTable(studentTimeTableDto);
		} catch (Exception e) {
			return ApplicationResponse.error("An error occurred while createStudentTimeTable" + e.getMessage());

		}
	}

	@GetMapping("/findall")
	public ApplicationResponse<List<StudentTimeTable>> findAll() {
		try {
			return studentTimeTableService.findAll();

		} catch (Exception e) {
			return ApplicationResponse.error("An error occurred while findAll StudentTimeTable" + e.getMessage());

		}

	}

	/**
	 * The wildcard response type leaves the payload type to the service.
	 */
	@GetMapping("/findbyid")
	public ApplicationResponse<?> findById(@RequestParam Long id) {
		try {
			return studentTimeTableService.findById(id);

		} catch (Exception e) {
			return ApplicationResponse.error("An error occurred while findById StudentTimeTable" + e.getMessage());

		}
	}

	/**
	 * Update is a POST with the id as a query parameter; the service takes the id first, so the
	 * arguments are passed in the reverse order of this signature.
	 */
	@PostMapping("/updatebyid")

	public ApplicationResponse<StudentTimeTable> updateById(@RequestBody StudentTimeTableDto studentTimeTableDto,
			@RequestParam Long id) {
		try {
			return studentTimeTableService.updateById(id, studentTimeTableDto);

		} catch (Exception e) {
			return ApplicationResponse.error("An error occurred while updateById StudentTimeTable" + e.getMessage());

		}

	}

	/**
	 * The path lacks a leading slash; Spring joins it to the class mapping as
	 * /api/studenttimetable/deletebyid.
	 */
	@DeleteMapping("deletebyid")
	public ApplicationResponse<StudentTimeTable> deleteById(@RequestParam Long id) {
		try {
			return studentTimeTableService.deleteById(id);

		} catch (Exception e) {
			return ApplicationResponse.error("An error occurred while deleteById StudentTimeTable" + e.getMessage());

		}

	}
}
