/*
 * Exposes notice-board create, update, list, lookup and delete over HTTP under /api/notice. Each
 * handler passes its input straight to NoticeBoardService and wraps the outcome in
 * ApplicationResponse. Any exception from the service is caught and turned into an error response,
 * so the HTTP call itself returns normally. The list, lookup and delete handlers wrap a response
 * the service already built, which gives a nested ApplicationResponse.
 */
package com.solledex.NambaSchool.notice;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/notice")
public class NoticeBoardController {
	
	/**
	 * Spring injects this field, so the handlers only work when the controller is a Spring-managed
	 * bean.
	 */
	@Autowired
	private NoticeBoardService noticeBoardService;

	@PostMapping("/save")
	public ApplicationResponse<NoticeBoard> createNoticeBoard(@RequestBody NoticeBoardDto dto) {
		try {
			NoticeBoard board = noticeBoardService.createNoticeBoard(dto);
			return ApplicationResponse.success(null, board);
		} catch (Exception e) {
			// The exception message is dropped here, unlike in the read and delete handlers, so
			// clients see only this fixed text.
			return ApplicationResponse.error("An error occurred while create noticeboard");
		}
	}
	
	@PostMapping("/update")
	public ApplicationResponse<NoticeBoard> upadteByNoticeBoardId(@RequestBody NoticeBoardDto dto, @RequestParam Long id) {
		try {
			NoticeBoard board = noticeBoardService.upadteByNoticeBoardId(dto, id);
			return ApplicationResponse.success(null, board);
		} catch (Exception e) {
			return ApplicationResponse.error("An error occurred while update noticeboard");
		}
	}
	
	@GetMapping("/findall")
	public ApplicationResponse<ApplicationResponse<Object>> fetchAll() {
		try {
			ApplicationResponse<Object> boards = noticeBoardService.fetchAll();
			// When no boards exist the service returns an error response, and that inner error is
			// still sent inside this outer success response.
			return ApplicationResponse.success(null, boards);
		} catch (Exception e) {
			return ApplicationResponse.error("An error occurred while fetch all noticeboard");
		}
	}
	
	@GetMapping("/findbyid")
	public ApplicationResponse<ApplicationResponse<Optional<NoticeBoard>>> findByNoticeBoardId(@RequestParam Long id) {
		try {
			ApplicationResponse<Optional<NoticeBoard>> optional = noticeBoardService.findByNoticeBoardId(id);
			return ApplicationResponse.success(null, optional);
		} catch (Exception e) {
			return ApplicationResponse.error("An error occurred while find by noticeboard id" + e.getMessage());
		}
	}
	
	@DeleteMapping("/delete")
	public ApplicationResponse<ApplicationResponse<String>> deleteByNoticeBoardId(@RequestParam Long id) {
		try {
			ApplicationResponse<String> response = noticeBoardService.deleteByNoticeBoardId(id);
			return ApplicationResponse.success(null, response);
		} catch (Exception e) {
			return ApplicationResponse.error("An error occurred while delete by noticeboard id" + e.getMessage());
		}
	}
}
