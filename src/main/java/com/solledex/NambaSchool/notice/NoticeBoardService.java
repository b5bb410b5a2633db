/*
 * Contract the controller calls: create and update return the saved board directly, while list,
 * lookup and delete return a prebuilt ApplicationResponse.
 */
package com.solledex.NambaSchool.notice;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.Optional;

public interface NoticeBoardService {

	NoticeBoard createNoticeBoard(NoticeBoardDto dto);

	NoticeBoard upadteByNoticeBoardId(NoticeBoardDto dto, Long id);

	ApplicationResponse<Object> fetchAll();

	ApplicationResponse<Optional<NoticeBoard>> findByNoticeBoardId(Long id);

	ApplicationResponse<String> deleteByNoticeBoardId(Long id);

}
