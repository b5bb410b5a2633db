/*
 * Spring Data JPA repository giving CRUD and paging for ContentNotification entities keyed by Long
 * ids, with no custom queries.
 */
package com.solledex.NambaSchool.AdminNotifications;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface ContentNotificationRepository extends JpaRepository<ContentNotification, Long> {
}
