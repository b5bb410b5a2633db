/*
 * Holds one chat message with its conversation, sender, recipient, attachment and status, as a
 * mutable Lombok data object built with the builder or either constructor.
 */
package com.solledex.NambaSchool.chat.dto;

import com.solledex.NambaSchool.chat.enums.ChatType;
import com.solledex.NambaSchool.chat.enums.MessageStatus;
import com.solledex.NambaSchool.chat.enums.MessageType;
import com.solledex.NambaSchool.user.Role;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ChatMessageDto {

    private Long id;
    private String conversationId;
    private ChatType chatType;
    private Long academicClassAssignmentId;
    private String className;
    private String sectionName;

    private Role senderType;
    private Long senderId;
    private String senderName;
    private String senderPhoto;

    private Role recipientType;
    private Long recipientId;
    private String recipientName;

    private String message;
    private MessageType messageType;
    private String attachmentUrl;
    private String attachmentName;
    private Long attachmentSize;

    private MessageStatus status;
    private LocalDateTime createdAt;
    private String formattedTime;
    /**
     * Boxed, so it stays null unless set, and Lombok names its getter getIsOwnMessage.
     */
    private Boolean isOwnMessage;
}
