/*
 * Records one recipient of a NotificationAlert by user id and role text, with whether and when the
 * alert was seen.
 */
package com.solledex.NambaSchool.NotificationAlert;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Entity
@Table(name = "notification_receiver")
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class NotificationReceiver {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "user_id")
    private Long userId;

    /**
     * Plain text, not the Role enum that UserDevice and Notice use.
     */
    @Column(name = "role")
    private String role;

    /**
     * Many receivers share one alert; the foreign key is notification_id, and JPA loads the alert
     * eagerly by default.
     */
    @ManyToOne
    @JoinColumn(name = "notification_id")
    private NotificationAlert notification;

    // A new receiver is unseen; the unread counts match only isSeen = false
    @Builder.Default
    @Column(name = "is_seen", nullable = false)
    private Boolean isSeen = false;

    /**
     * Null on a new receiver.
     */
    @Column(name = "seen_time")
    private LocalDateTime seenTime;
}
