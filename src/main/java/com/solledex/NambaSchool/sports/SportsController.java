/*
 * Exposes sports records over REST under /api/sports and hands each request straight to
 * SportsService, returning its ApplicationResponse. Each handler wraps the call in try/catch, so
 * callers get an error response instead of a thrown exception. The error message is fixed text
 * with the exception message appended directly, with no separator.
 */
package com.solledex.NambaSchool.sports;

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
@RequestMapping("/api/sports")
public class SportsController {

	/**
	 * Injected through the Lombok-generated constructor.
	 */
	private final SportsService sportsService;

	@PostMapping("/save")
	public ApplicationResponse<Sports> createSports(@RequestBody SportsDto sportsDto) {
		try {
			return sportsService.createSports(sportsDto);
		} catch (Exception e) {
			return ApplicationResponse.error("An error occurred while create sports" + e.getMessage());
		}
	}

	@GetMapping("/findall")
	public ApplicationResponse<List<Sports>> findAll() {
		try {
			return sportsService.findAll();

		} catch (Exception e) {
			return ApplicationResponse.error("An error occurred while find all sports" + e.getMessage());

		}
	}

	/**
	 * The return type is a wildcard because the service answers a successful lookup with a
	 * SportsDto rather than the entity.
	 */
	@GetMapping("/findbyid")
	public ApplicationResponse<?> findById(@RequestParam Long id) {
		try {
			return sportsService.findById(id);

		} catch (Exception e) {
			return ApplicationResponse.error("An error occurred while find by sports id" + e.getMessage());

		}
	}

	/**
	 * Update uses POST, with the record id as a query parameter and the new field values in the
	 * body.
	 */
	@PostMapping("/update")
	public ApplicationResponse<Sports> updateById(@RequestBody SportsDto sportsDto, @RequestParam Long id) {
		try {
			return sportsService.updateById(sportsDto, id);
		} catch (Exception e) {
			return ApplicationResponse.error("An error occurred while update by sports id" + e.getMessage());

		}
	}

	/**
	 * The path has no leading slash; Spring joins it to the class mapping as /api/sports/delete.
	 */
	@DeleteMapping("delete")
	public ApplicationResponse<Sports> deleteById(@RequestParam Long id) {
		try {
			return sportsService.deleteById(id);
		} catch (Exception e) {
			return ApplicationResponse.error("An error occurred while delete by sports id" + e.getMessage());

		}
	}
}
