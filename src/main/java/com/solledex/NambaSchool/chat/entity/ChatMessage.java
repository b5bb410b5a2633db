/*
 * Stores one chat message under its conversation key. It holds sender and recipient each as a role
 * plus an id, the text or an attachment's url, name and size, a delivery status and two deletion
 * flags. The conversation_id column is indexed by idx_chat_message_conv, so fetching a
 * conversation's messages by key can use that index. The creation time comes from Hibernate at
 * insert.
 */
package com.solledex.NambaSchool.chat.entity;

import com.solledex.NambaSchool.Main.AcademicClassAssignment;
import com.solledex.NambaSchool.chat.enums.ChatType;
import com.solledex.NambaSchool.chat.enums.MessageStatus;
import com.solledex.NambaSchool.chat.enums.MessageType;
import com.solledex.NambaSchool.user.Role;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Index;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.annotations.CreationTimestamp;

@Entity
@Table(name = "chat_message",
        indexes = @Index(name = "idx_chat_message_conv", columnList = "conversation_id"))
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ChatMessage {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "conversation_id", nullable = false, length = 100)
    private String conversationId;

    @Enumerated(EnumType.STRING)
    @Column(name = "chat_type", length = 20)
    private ChatType chatType;

    /**
     * A real relation, unlike ChatConversation's plain id column. ManyToOne is eager by JPA
     * default, so loading a message also loads its assignment.
     */
    @ManyToOne
    @JoinColumn(name = "academic_class_assignment_id")
    private AcademicClassAssignment academicClassAssignment;

    @Enumerated(EnumType.STRING)
    @Column(name = "sender_type", length = 20)
    private Role senderType;

    @Column(name = "sender_id")
    private Long senderId;

    @Column(name = "sender_name")
    private String senderName;

    @Column(name = "sender_photo")
    private String senderPhoto;

    @Enumerated(EnumType.STRING)
    @Column(name = "recipient_type", length = 20)
    private Role recipientType;

    @Column(name = "recipient_id")
    private Long recipientId;

    @Column(name = "message", columnDefinition = "TEXT")
    private String message;

    @Enumerated(EnumType.STRING)
    @Column(name = "message_type", length = 20)
    private MessageType messageType;

    @Column(name = "attachment_url")
    private String attachmentUrl;

    @Column(name = "attachment_name")
    private String attachmentName;

    @Column(name = "attachment_size")
    private Long attachmentSize;

    @Enumerated(EnumType.STRING)
    @Column(name = "status", length = 20)
    private MessageStatus status;

    /**
     * isDeleted and deletedForSender are separate flags. The builder gives no defaults, so both
     * are null on a built message unless set.
     */
    @Column(name = "is_deleted")
    private Boolean isDeleted;

    @Column(name = "deleted_for_sender")
    private Boolean deletedForSender;

    /**
     * Hibernate fills this with the current time at insert; updatable = false keeps a later save
     * from changing it, even if the field is altered in memory.
     */
    @CreationTimestamp
    @Column(name = "created_at", updatable = false)
    private LocalDateTime createdAt;
}
