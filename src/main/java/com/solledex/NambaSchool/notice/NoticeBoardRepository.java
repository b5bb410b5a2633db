/*
 * Spring Data JPA implements CRUD for NoticeBoard entities keyed by Long ids.
 */
package com.solledex.NambaSchool.notice;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface NoticeBoardRepository extends JpaRepository<NoticeBoard, Long> {

}
