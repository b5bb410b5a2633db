/*
 * JPA entity holding, for each conversation and user, the id and time of the last message that
 * user read. The unique key allows only one row per conversation, role and user id, and Hibernate
 * fills in the creation and modification stamps.
 */
package com.solledex.NambaSchool.chat.entity;

import com.solledex.NambaSchool.user.Role;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Index;
import jakarta.persistence.Table;
import jakarta.persistence.UniqueConstraint;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.annotations.CreationTimestamp;
import org.hibernate.annotations.UpdateTimestamp;

@Entity
@Table(name = "chat_message_read_receipts",
        uniqueConstraints = @UniqueConstraint(
                name = "uk_conv_user",
                columnNames = {"conversation_id", "user_type", "user_id"}),
        indexes = {
                @Index(name = "idx_receipt_conv", columnList = "conversation_id"),
                @Index(name = "idx_receipt_user", columnList = "user_type, user_id")
        })
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class ChatMessageReadReceipt {
    // Identity key generated by the database; it stays null until the row is first saved.
    @Id @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "conversation_id", nullable = false, length = 100)
    private String conversationId;

    // Stored as the enum constant's name, so renaming a Role constant breaks the mapping of
    // existing rows, and names over 20 characters will not fit.
    @Enumerated(EnumType.STRING)
    @Column(name = "user_type", nullable = false, length = 20)
    private Role userType;

    @Column(name = "user_id", nullable = false)
    private Long userId;

    // Nullable, so a row can exist before any message id has been recorded.
    @Column(name = "last_read_message_id")
    private Long lastReadMessageId;

    @Column(name = "last_read_time")
    private LocalDateTime lastReadTime;

    @CreationTimestamp
    @Column(name = "created_at", updatable = false)
    private LocalDateTime createdAt;

    // Hibernate rewrites this on every update, while createdAt stays fixed from the insert.
    @UpdateTimestamp
    @Column(name = "last_modified")
    private LocalDateTime lastModified;

}
