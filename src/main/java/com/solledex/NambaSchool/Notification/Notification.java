/*
 * Maps the notification table with just a generated id, a user id and the time of insert; it
 * carries no title or text.
 */
package com.solledex.NambaSchool.Notification;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.annotations.CreationTimestamp;

/**
 * Entity of NotificationRepository (findByUserIdOrderByCreatedAtDesc). In-app alerts in use are
 * NotificationAlert/NotificationReceiver.
 */
@Entity
@Table(name = "notification")
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class Notification {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * A plain id, not a mapped association.
     */
    @Column(name = "user_id")
    private Long userId;

    /**
     * Filled by Hibernate on insert and never updated; the repository's newest-first ordering
     * reads it.
     */
    @CreationTimestamp
    @Column(name = "created_at", updatable = false)
    private LocalDateTime createdAt;
}
