/*
 * Checks a notice board request before it is used, throwing ValidationException at the first
 * failure in this order: null request, title, description, content, date.
 */
package com.solledex.NambaSchool.notice;

import com.solledex.NambaSchool.exception.ValidationException;

import org.springframework.stereotype.Service;

@Service
public class NoticeBoardValidation {

	public void validationRequest(NoticeBoardDto noticeBoardDto) throws ValidationException {

		if (noticeBoardDto == null) {
			throw new ValidationException("noticeBoardDto cannot be null");
		}

		// Only null and zero-length text fail, so a title made only of spaces passes.
		if (noticeBoardDto.getTitle() == null || noticeBoardDto.getTitle().isEmpty()) {
			throw new ValidationException("title is required");
		}

		if (noticeBoardDto.getDescription() == null || noticeBoardDto.getDescription().isEmpty()) {
			throw new ValidationException("Description is required");
		}

		if (noticeBoardDto.getContent() == null || noticeBoardDto.getContent().isEmpty()) {
			throw new ValidationException("Content is required");
		}

		if(noticeBoardDto.getDate()==null) {
			throw new ValidationException("Date is required");
		}

	}

}
