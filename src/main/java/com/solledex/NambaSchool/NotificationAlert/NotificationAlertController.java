/*
 * HTTP endpoints for one user's notifications: the unread total, the unread totals per
 * notification type, and marking one receiver record as seen. Each handler delegates to
 * NotificationAlertService and wraps the result in ApplicationResponse.success with a fixed
 * message.
 */
package com.solledex.NambaSchool.NotificationAlert;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/notifications-alert")
@RequiredArgsConstructor

public class NotificationAlertController {

    private final NotificationAlertService service;

    // 🔔 Total count
    @GetMapping("/count")
    public ApplicationResponse<Long> getUnreadCount(@RequestParam Long id) {

        // Here id is the user id that the receiver rows are filtered on.
        return ApplicationResponse.success(
                "Unread count fetched successfully",
                service.getUnreadCount(id));
    }

    // 🔥 Group count
    @GetMapping("/group-count")
    public ApplicationResponse<List<NotificationCountDTO>> getGroupCounts(@RequestParam Long id) {

        return ApplicationResponse.success(
                "Group counts fetched successfully",
                service.getGroupCounts(id));
    }

    // 👁 Mark seen
    @PostMapping("/{id}/seen")
    public ApplicationResponse<String> markSeen(@PathVariable Long id) {

        // This path id is a NotificationReceiver row id, not a user id, and an unknown id makes
        // the service throw a RuntimeException.
        service.markSeen(id);

        return ApplicationResponse.success(
                "Notification seen",
                "Notification seen");
    }
}
