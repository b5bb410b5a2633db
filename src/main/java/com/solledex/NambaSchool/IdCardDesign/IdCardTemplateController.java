/*
 * Exposes the template service over HTTP under /api/id-card-template. Two POST routes take a JSON
 * body to create or update, and two GET routes read by school or by id. Each handler passes its
 * input straight to the service and returns the service's response unchanged, so error handling
 * lives in the service.
 */
package com.solledex.NambaSchool.IdCardDesign;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/id-card-template")
public class IdCardTemplateController {

	@Autowired
	private IdCardTemplateService service;

	// SAVE
	@PostMapping("/save")
	public ApplicationResponse<IdCardTemplateDto> save(@RequestBody IdCardTemplateDto dto) {
		return service.save(dto);
	}

	// UPDATE
	@PostMapping("/update")
	public ApplicationResponse<IdCardTemplateDto> update(@RequestBody IdCardTemplateDto dto) {
		return service.update(dto);
	}

	// GET BY SCHOOL
	@GetMapping("/school/{schoolId}")
	public ApplicationResponse<List<IdCardTemplateDto>> findBySchoolId(@PathVariable Long schoolId) {
		return service.findBySchoolId(schoolId);
	}

	// GET BY ID
	@GetMapping("/{id}")
	public ApplicationResponse<IdCardTemplateDto> findById(@PathVariable Long id) {
		return service.findById(id);
	}
}
