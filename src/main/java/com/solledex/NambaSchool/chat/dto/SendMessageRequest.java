/*
 * Carries the data for sending one chat message: its conversation and chat type, the sender and
 * recipient with their roles, the text and message type, and optional attachment details; Lombok
 * generates accessors, a builder and both constructors.
 */
package com.solledex.NambaSchool.chat.dto;

import com.solledex.NambaSchool.chat.enums.ChatType;
import com.solledex.NambaSchool.chat.enums.MessageType;
import com.solledex.NambaSchool.user.Role;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SendMessageRequest {

    private String conversationId;

    private ChatType chatType;

    private Long academicClassAssignmentId;

    private Long teacherId;

    private Long studentId;

    private Role senderType;

    private Long senderId;

    private String senderName;

    private String senderPhoto;

    private Role recipientType;

    private Long recipientId;

    private String message;

    private MessageType messageType;

    /**
     * The attachment fields are reference types, so each can be null when a message carries no
     * attachment.
     */
    private String attachmentUrl;

    private String attachmentName;

    private Long attachmentSize;
}
