/*
 * Implements the template operations by converting between DTO and entity and delegating storage
 * to the repository. Every method wraps its work in a try block and turns any exception into an
 * error response, so callers get a response object instead of an exception. Save always inserts a
 * new row built from the DTO. Update loads the stored row and overwrites only its name and markup.
 */
package com.solledex.NambaSchool.IdCardDesign;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class IdCardTemplateServiceImpl implements IdCardTemplateService {

	@Autowired
	private IdCardTemplateRepository repository;

	// ================= MAPPER =================

	private IdCardTemplateDto mapToDto(IdCardTemplate entity) {
		IdCardTemplateDto dto = new IdCardTemplateDto();
		dto.setId(entity.getId());
		dto.setSchoolId(entity.getSchoolId());
		dto.setTemplateName(entity.getTemplateName());
		dto.setHtmlContent(entity.getHtmlContent());
		return dto;
	}

	/**
	 * The builder leaves id unset, so repository.save inserts a new row even when the DTO carries
	 * an id. Every column not copied here stays null.
	 */
	private IdCardTemplate mapToEntity(IdCardTemplateDto dto) {
		return IdCardTemplate.builder().schoolId(dto.getSchoolId()).templateName(dto.getTemplateName())
				.htmlContent(dto.getHtmlContent()).build();
	}

	// ================= SAVE =================

	@Override
	public ApplicationResponse<IdCardTemplateDto> save(IdCardTemplateDto dto) {

		try {
			IdCardTemplate entity = mapToEntity(dto);

			IdCardTemplate saved = repository.save(entity);

			return ApplicationResponse.success("Template saved", mapToDto(saved));

		} catch (Exception e) {
			return ApplicationResponse.error("Save failed: " + e.getMessage());
		}
	}

	// ================= UPDATE =================

	@Override
	public ApplicationResponse<IdCardTemplateDto> update(IdCardTemplateDto dto) {

		try {

			// A missing id ends in the catch below and yields the message "Update failed: Template
			// not found".
			IdCardTemplate existing = repository.findById(dto.getId())
					.orElseThrow(() -> new RuntimeException("Template not found"));

			// schoolId and the layout columns keep their stored values, because only these two
			// fields change.
			existing.setTemplateName(dto.getTemplateName());
			existing.setHtmlContent(dto.getHtmlContent());

			return ApplicationResponse.success("Template updated", mapToDto(repository.save(existing)));

		} catch (Exception e) {
			return ApplicationResponse.error("Update failed: " + e.getMessage());
		}
	}

	// ================= FIND BY SCHOOL =================

	@Override
	public ApplicationResponse<List<IdCardTemplateDto>> findBySchoolId(Long schoolId) {

		try {

			List<IdCardTemplateDto> list = repository.findBySchoolId(schoolId).stream().map(this::mapToDto).toList();

			return ApplicationResponse.success("Templates fetched", list);

		} catch (Exception e) {
			// Unlike the other methods, this one leaves the exception message out of the error.
			return ApplicationResponse.error("Fetch failed");
		}
	}

	// ================= FIND BY ID =================

	@Override
	public ApplicationResponse<IdCardTemplateDto> findById(Long id) {

		try {

			IdCardTemplate entity = repository.findById(id).orElseThrow(() -> new RuntimeException("Template not found"));

			return ApplicationResponse.success("Template fetched", mapToDto(entity));

		} catch (Exception e) {
			// A missing id yields just "Template not found", with no prefix.
			return ApplicationResponse.error(e.getMessage());
		}
	}
}
