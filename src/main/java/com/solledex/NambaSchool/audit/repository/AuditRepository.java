/*
 * Spring Data derives the purge query from its method name; the other queries are JPQL. The
 * filtered search applies its date bounds inclusively and places the keyword inside LIKE wildcards
 * as given, so % or _ typed in it act as wildcards too. A row whose searched column is null fails
 * only that one LIKE.
 */
package com.solledex.NambaSchool.audit.repository;

import com.solledex.NambaSchool.audit.entity.AuditLog;
import com.solledex.NambaSchool.audit.enums.AuditAction;
import com.solledex.NambaSchool.audit.enums.AuditStatus;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public interface AuditRepository extends JpaRepository<AuditLog, Long> {

	/**
	 * A derived delete loads the matching rows and removes them one by one, so it needs the
	 * transaction; rows with createdAt exactly at the cutoff stay.
	 */
	@Transactional
	void deleteByCreatedAtBefore(LocalDateTime createdAt);

	/**
	 * A null filter is no filter; the keyword is searched in description, user name, module and
	 * entity type, ignoring case. Newest first.
	 */
	@Query("SELECT a FROM AuditLog a WHERE (:schoolId IS NULL OR a.schoolId = :schoolId)"
			+ " AND (:module IS NULL OR a.module = :module)"
			+ " AND (:action IS NULL OR a.action = :action)"
			+ " AND (:status IS NULL OR a.status = :status)"
			+ " AND (:startDate IS NULL OR a.createdAt >= :startDate)"
			+ " AND (:endDate IS NULL OR a.createdAt <= :endDate)"
			+ " AND (:keyword IS NULL OR LOWER(a.description) LIKE LOWER(CONCAT('%', :keyword, '%'))"
			+ " OR LOWER(a.userName) LIKE LOWER(CONCAT('%', :keyword, '%'))"
			+ " OR LOWER(a.module) LIKE LOWER(CONCAT('%', :keyword, '%'))"
			+ " OR LOWER(a.entityType) LIKE LOWER(CONCAT('%', :keyword, '%')))"
			+ " ORDER BY a.createdAt DESC")
	Page<AuditLog> findAllWithFilters(@Param("schoolId") Long schoolId, @Param("module") String module,
			@Param("action") AuditAction action, @Param("status") AuditStatus status,
			@Param("startDate") LocalDateTime startDate, @Param("endDate") LocalDateTime endDate,
			@Param("keyword") String keyword, Pageable pageable);

	/**
	 * One map per school with keys schoolId and activityCount, counted over all time; rows without
	 * a school are left out. Example: three rows for school 4 give {schoolId=4, activityCount=3}.
	 */
	@Query("SELECT new map(a.schoolId AS schoolId, COUNT(a) AS activityCount) FROM AuditLog a"
			+ " WHERE a.schoolId IS NOT NULL GROUP BY a.schoolId")
	List<Map<String, Object>> countActivitiesSchoolWise();

	/**
	 * schoolId is required: a null one matches no row, since = NULL is never true. Null dates
	 * leave that bound open.
	 */
	@Query("SELECT COUNT(a) FROM AuditLog a WHERE a.schoolId = :schoolId"
			+ " AND (:startDate IS NULL OR a.createdAt >= :startDate)"
			+ " AND (:endDate IS NULL OR a.createdAt <= :endDate)")
	long countTotalActivitiesBySchool(@Param("schoolId") Long schoolId, @Param("startDate") LocalDateTime startDate,
			@Param("endDate") LocalDateTime endDate);

	/**
	 * One map per action that occurs, keyed action and actionCount; actions with no rows are
	 * absent rather than zero.
	 */
	@Query("SELECT new map(a.action AS action, COUNT(a) AS actionCount) FROM AuditLog a WHERE a.schoolId = :schoolId"
			+ " AND (:startDate IS NULL OR a.createdAt >= :startDate)"
			+ " AND (:endDate IS NULL OR a.createdAt <= :endDate) GROUP BY a.action")
	List<Map<String, Object>> countActionsBySchool(@Param("schoolId") Long schoolId,
			@Param("startDate") LocalDateTime startDate, @Param("endDate") LocalDateTime endDate);
}
