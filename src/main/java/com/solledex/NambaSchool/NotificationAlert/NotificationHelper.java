/*
 * Sends one notification to many users. The alert row is saved first, then one receiver row per
 * user id is built, each with the same role and linked to the saved alert, and all are written in
 * a single saveAll.
 */
package com.solledex.NambaSchool.NotificationAlert;

import java.util.ArrayList;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class NotificationHelper {

    private final NotificationAlertRepository alertRepo;
    private final NotificationReceiverRepository receiverRepo;

    public void createNotification(
            String title,
            String message,
            NotificationType type,
            Long referenceId,
            List<Long> userIds,
            String role) {

        NotificationAlert alert = NotificationAlert.builder()
                .title(title)
                .message(message)
                .type(type.name())
                .referenceId(referenceId)
                .build();

        // The receivers are linked to the returned, persisted alert rather than the unsaved
        // builder instance.
        alert = alertRepo.save(alert);

        List<NotificationReceiver> receivers = new ArrayList<>();

        // Duplicate user ids give duplicate receiver rows, and an empty list leaves the alert
        // saved with no receivers.
        for (Long userId : userIds) {

            NotificationReceiver r = new NotificationReceiver();
            r.setUserId(userId);
            r.setRole(role);
            r.setNotification(alert);

            receivers.add(r);
        }

        receiverRepo.saveAll(receivers);
    }
}
