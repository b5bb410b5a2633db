/*
 * Passes calls from the service through to NoticeBoardRepository. Create and update both call
 * save; they differ only in whether the board passed in was newly built or was loaded by findById
 * with its existing id.
 */
package com.solledex.NambaSchool.notice;

import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class NoticeBoardDao {

	@Autowired
	private NoticeBoardRepository noticeBoardRepository;
	
	public NoticeBoard createNoticeBoard(NoticeBoard board) {
		return noticeBoardRepository.save(board);
	}

	public Optional<NoticeBoard> findById(Long id) {
		return noticeBoardRepository.findById(id);
	}

	public NoticeBoard upadteByNoticeBoardId(NoticeBoard board) {
		return noticeBoardRepository.save(board);
	}

	public List<NoticeBoard> fetchAll() {
		return noticeBoardRepository.findAll();
	}

	public void deleteByNoticeBoardId(Long id) {
		noticeBoardRepository.deleteById(id);
	}	
}
