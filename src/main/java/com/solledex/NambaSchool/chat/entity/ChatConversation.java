/*
 * Keeps the latest-message summary of one conversation: its type, the class assignment or the
 * teacher and student it belongs to, the last message's text, type, time and sender, and a message
 * total. It links to ChatMessage rows only through the shared conversationId string, not through a
 * relation.
 */
package com.solledex.NambaSchool.chat.entity;

import com.solledex.NambaSchool.chat.enums.ChatType;
import com.solledex.NambaSchool.chat.enums.MessageType;
import com.solledex.NambaSchool.user.Role;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One row per conversation key (GROUP_<acaId> or DIRECT_T<teacherId>_S<studentId>), holding the
 * last message and the message count.
 */
@Entity
@Table(name = "chat_conversation")
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ChatConversation {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Unique and capped at 100 characters, like chat_message.conversation_id, so the database
     * refuses a second insert with the same key.
     */
    @Column(name = "conversation_id", nullable = false, unique = true, length = 100)
    private String conversationId;

    @Enumerated(EnumType.STRING)
    @Column(name = "chat_type", length = 20)
    private ChatType chatType;

    /**
     * Plain id columns, not relations, so reading a row loads no assignment, teacher or student.
     */
    @Column(name = "academic_class_assignment_id")
    private Long academicClassAssignmentId;

    @Column(name = "teacher_id")
    private Long teacherId;

    @Column(name = "student_id")
    private Long studentId;

    @Column(name = "last_message", columnDefinition = "TEXT")
    private String lastMessage;

    @Enumerated(EnumType.STRING)
    @Column(name = "last_message_type", length = 20)
    private MessageType lastMessageType;

    @Column(name = "last_message_time")
    private LocalDateTime lastMessageTime;

    @Column(name = "last_sender_id")
    private Long lastSenderId;

    @Enumerated(EnumType.STRING)
    @Column(name = "last_sender_type", length = 20)
    private Role lastSenderType;

    @Column(name = "last_sender_name")
    private String lastSenderName;

    /**
     * Long wrapper; the builder leaves it null, not zero, unless it is set.
     */
    @Column(name = "total_messages")
    private Long totalMessages;
}
