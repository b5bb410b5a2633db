/*
 * Declares the chat operations: a teacher's classes, a class's students as contacts, paged message
 * history looked up by a chat key, sending, marking as read, unread counts and conversation
 * summaries. Every result comes back inside ApplicationResponse, so callers read success or error
 * from that wrapper. Some methods identify the caller with a UserAccount, while others take a raw
 * user id together with a Role.
 */
package com.solledex.NambaSchool.chat.service;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;
import com.solledex.NambaSchool.chat.dto.ChatConversationSummaryDto;
import com.solledex.NambaSchool.chat.dto.ChatMessageDto;
import com.solledex.NambaSchool.chat.dto.ChatUnreadSummaryDto;
import com.solledex.NambaSchool.chat.dto.MarkReadRequest;
import com.solledex.NambaSchool.chat.dto.SendMessageRequest;
import com.solledex.NambaSchool.chat.dto.StudentChatContactDto;
import com.solledex.NambaSchool.chat.dto.TeacherClassFilterDto;
import com.solledex.NambaSchool.chat.enums.ChatType;
import com.solledex.NambaSchool.user.Role;
import com.solledex.NambaSchool.user.UserAccount;

import java.util.List;

public interface ChatService {
    // Get all classes a teacher is assigned to
     ApplicationResponse<List<TeacherClassFilterDto>> getTeacherAssignedClasses(Long teacherId,
                                                                UserAccount userAccount);

    // Get all students in a class
     ApplicationResponse<List<StudentChatContactDto>> getStudentsForClass(Long classId,
                                                           Long currentUserId,
                                                           String search,
                                                                      UserAccount userAccount);

    // Get chat history
    public ApplicationResponse<List<ChatMessageDto>> getMessageHistory(
            String chatKey,
            Long userId,
            Role userRole,
            Integer page,
            Long lastMessageId);

    // Send a message
     ApplicationResponse<ChatMessageDto> sendMessage(SendMessageRequest request,
                                       UserAccount userAccount);

    // Mark messages as read
    ApplicationResponse<String> markMessagesAsRead( MarkReadRequest request,
                         UserAccount userAccount);

    // Get unread summary for user
    ApplicationResponse<ChatUnreadSummaryDto> getUnreadSummary( Long userId, Role userRole);

    /**
     * Returns a single conversation summary for a class group; unlike most methods here it takes
     * the teacher id and Role directly instead of a UserAccount.
     */
    ApplicationResponse<ChatConversationSummaryDto> getClassGroupDetails( Long classId, Long teacherId, Role role);
    /**
     * Lists conversation summaries for one student within a class, with the caller passed as a
     * UserAccount.
     */
    ApplicationResponse<List<ChatConversationSummaryDto>> getStudentConversations( Long studentId, Long classId,
                                                                                    UserAccount userAccount);

     /**
      * General conversation listing filtered by class id, ChatType and a search string, taking
      * both a user id and the caller's UserAccount.
      */
     ApplicationResponse<List<ChatConversationSummaryDto>> getConversations(
            Long userId, Long classId, ChatType type, String search, UserAccount userAccount);
}
