/*
 * Holds the content of an in-app alert once; NotificationReceiver rows point to it, one for each
 * recipient.
 */
package com.solledex.NambaSchool.NotificationAlert;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Entity
@Table(name = "notification_alert")
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class NotificationAlert {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "title")
    private String title;

    /**
     * TEXT column, so long messages are not cut to a varchar length.
     */
    @Column(name = "message", columnDefinition = "TEXT")
    private String message;

    // NotificationType name, e.g. NOTICE_BOARD
    @Column(name = "type", length = 50)
    private String type;

    /**
     * A plain id with no mapped association, so nothing checks that the row it names exists.
     */
    @Column(name = "reference_id")
    private Long referenceId;
}
