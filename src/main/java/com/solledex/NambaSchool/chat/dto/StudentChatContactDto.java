/*
 * Plain data holder pairing a student's identity and class placement with chat summary values;
 * Lombok generates accessors, equality, a builder and both constructors.
 */
package com.solledex.NambaSchool.chat.dto;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class StudentChatContactDto {
    /**
     * The all-args constructor takes fields in declaration order, so reordering them changes its
     * signature.
     */
    private Long studentId;
    private Long studentClassAssignmentId;
    private String studentName;
    private String rollNumber;
    private String profilePhoto;
    private String gender;
    private Long mobile;
    private String email;
    private Long academicClassAssignmentId;
    private String className;
    private String sectionName;

    // Chat-specific fields
    private String conversationId;
    private String lastMessage;
    private LocalDateTime lastMessageTime;
    private String lastSenderName;
    /**
     * A Boolean wrapper, so it stays null rather than false when never set.
     */
    private Boolean isLastSenderMe;
    private Long unreadCount;
    private String status;
}
