/*
 * Reads and updates per-user notification receiver rows. The counts come straight from repository
 * queries, while markSeen loads one row, flags it seen with the current time and saves it.
 */
package com.solledex.NambaSchool.NotificationAlert;

import java.time.LocalDateTime;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class NotificationAlertService {

    private final NotificationReceiverRepository repo;

    public Long getUnreadCount(Long userId) {
        return repo.countByUserIdAndIsSeenFalse(userId);
    }

    public List<NotificationCountDTO> getGroupCounts(Long userId) {
        return repo.getNotificationCounts(userId);
    }

    public void markSeen(Long id) {

        // An unknown id fails here, before anything is written.
        NotificationReceiver n = repo.findById(id)
                .orElseThrow(() -> new RuntimeException("Notification not found"));

        n.setIsSeen(true);
        // LocalDateTime.now() uses the server's default time zone and stores no offset.
        n.setSeenTime(LocalDateTime.now());

        repo.save(n);
    }

}
