/*
 * Summarizes one chat conversation: its ids, its class and section context, a display title, the
 * latest message with its sender, and counts.
 */
package com.solledex.NambaSchool.chat.dto;

import com.solledex.NambaSchool.chat.enums.ChatType;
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
public class ChatConversationSummaryDto {
    /**
     * A string id, unlike the numeric ids beside it.
     */
    private String conversationId;
    private ChatType chatType;
    private Long academicClassAssignmentId;
    private Long classId;
    private String className;
    private Long sectionId;
    private String sectionName;
    private Long teacherId;
    private Long studentId;
    private String rollNumber;

    private String title;
    private String subtitle;
    private String avatarUrl;

    private String lastMessage;
    private LocalDateTime lastMessageTime;
    private String lastSenderName;
    /**
     * The sender's Role, the same type as MarkReadRequest's readerType.
     */
    private Role lastSenderType;
    private Long lastSenderId;

    /**
     * Long wrappers, so a count may be null when it is not filled.
     */
    private Long unreadCount;
    private Long totalStudents;
    // Boolean wrappers: callers use getIsGroup() / getIsClassTeacher()
    private Boolean isGroup;
    private Boolean isClassTeacher;
}
