/*
 * Stores Notification rows and lists one user's notifications newest first by createdAt.
 */
package com.solledex.NambaSchool.Notification;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface NotificationRepository
        extends JpaRepository<Notification, Long> {

    List<Notification> findByUserIdOrderByCreatedAtDesc(Long userId);
}
