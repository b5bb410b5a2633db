package com.solledex.NambaSchool.NotificationAlert;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Built by the JPQL constructor expression in NotificationReceiverRepository.getNotificationCounts:
 * (r.notification.type, COUNT(r)), i.e. (String, Long).
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class NotificationCountDTO {
    private String type;
    private Long count;
}
