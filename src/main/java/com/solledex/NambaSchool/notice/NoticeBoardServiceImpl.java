/*
 * Builds or patches NoticeBoard entities from a NoticeBoardDto, persists them through
 * NoticeBoardDao, and turns list, lookup and delete results into ApplicationResponse values. Every
 * method catches any exception and rethrows a RuntimeException whose text is a fixed message
 * followed by the original message. The controller then converts that exception into an error
 * response.
 */
package com.solledex.NambaSchool.notice;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class NoticeBoardServiceImpl implements NoticeBoardService {

	@Autowired
	private NoticeBoardDao noticeBoardDao;
	
	@Override
	public NoticeBoard createNoticeBoard(NoticeBoardDto dto) {
		try {
			NoticeBoard board = new NoticeBoard();
			// Each field is copied only when the dto supplies it, so any omitted field keeps
			// whatever value a new NoticeBoard starts with.
			if(dto.getTitle() != null) {
				board.setTitle(dto.getTitle());
			}
			if(dto.getDescription() != null) {
				board.setDescription(dto.getDescription());
			}
			if(dto.getContent() != null) {
				board.setContent(dto.getContent());
			}
			if(dto.getDate() != null) {
				board.setDate(dto.getDate());
			}
			if(dto.getImage() != null) {
				board.setImage(dto.getImage());
			}
			return noticeBoardDao.createNoticeBoard(board);
		} catch (Exception e) {
			throw new RuntimeException("An error occurred while cerate notice board" + e.getMessage());
		}
	}

	@Override
	public NoticeBoard upadteByNoticeBoardId(NoticeBoardDto dto, Long id) {
		try {
			Optional<NoticeBoard> optional = noticeBoardDao.findById(id);
			// An unknown id leaves the Optional empty, so get() throws NoSuchElementException,
			// which the catch below rethrows as a RuntimeException.
			NoticeBoard board = optional.get();
			// A null dto field means keep the current value, so an update can change a field but
			// cannot set it back to null.
			if(dto.getTitle() != null) {
				board.setTitle(dto.getTitle());
			}
			if(dto.getDescription() != null) {
				board.setDescription(dto.getDescription());
			}
			if(dto.getContent() != null) {
				board.setContent(dto.getContent());
			}
			if(dto.getDate() != null) {
				board.setDate(dto.getDate());
			}
			if(dto.getImage() != null) {
				board.setImage(dto.getImage());
			}
			return noticeBoardDao.upadteByNoticeBoardId(board);
		} catch (Exception e) {
			throw new RuntimeException("An error occurred while update notice board" + e.getMessage());
		}
	}

	@Override
	public ApplicationResponse<Object> fetchAll() {
		try {
			List<NoticeBoard> list = noticeBoardDao.fetchAll();
			// An empty table is reported as an error response rather than as a success with an
			// empty list.
			if(list.isEmpty()) {
				return ApplicationResponse.error("Notice board not found");
			}
			return ApplicationResponse.success(null, list);
		} catch (Exception e) {
			throw new RuntimeException("An error occurred while fetch all notice board" + e.getMessage());
		}
	}

	@Override
	public ApplicationResponse<Optional<NoticeBoard>> findByNoticeBoardId(Long id) {
		try {
			Optional<NoticeBoard> optional = noticeBoardDao.findById(id);
			if(optional.isEmpty()) {
				return ApplicationResponse.error("NoticeBoard not found");
			}
			return ApplicationResponse.success(null, optional);
		} catch (Exception e) {
			throw new RuntimeException("An error occurred while find by notice board id" + e.getMessage());
		}
	}

	@Override
	public ApplicationResponse<String> deleteByNoticeBoardId(Long id) {
		try {
			noticeBoardDao.deleteByNoticeBoardId(id);
			// Success is returned whenever deleteById returns without throwing; no lookup checks
			// first that the id existed.
			return ApplicationResponse.success("Success", "notice board id is delete successfully");
		} catch (Exception e) {
			throw new RuntimeException("An error occurred while deleted by notice board id" + e.getMessage());
		}
	}
}
