/*
 * Serves the REST endpoints under /api/chat for teacher–student messaging. Each handler first
 * reads the caller's UserAccount from the Spring Security context, then hands the request data to
 * ChatService, which does the work and builds the ApplicationResponse. For message history, unread
 * summary and class-group details, the controller first decides whose identity to pass on. A
 * teacher caller replaces the request's userId and userType with its own teacher id, and a student
 * caller, where handled, is resolved to its Student record by email. Anonymous callers and other
 * roles keep the values from the query.
 */
package com.solledex.NambaSchool.chat.controller;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;
import com.solledex.NambaSchool.chat.dto.ChatConversationSummaryDto;
import com.solledex.NambaSchool.chat.dto.ChatMessageDto;
import com.solledex.NambaSchool.chat.dto.ChatUnreadSummaryDto;
import com.solledex.NambaSchool.chat.dto.MarkReadRequest;
import com.solledex.NambaSchool.chat.dto.SendMessageRequest;
import com.solledex.NambaSchool.chat.dto.StudentChatContactDto;
import com.solledex.NambaSchool.chat.dto.TeacherClassFilterDto;
import com.solledex.NambaSchool.chat.enums.ChatType;
import com.solledex.NambaSchool.chat.service.ChatService;
import com.solledex.NambaSchool.studentRegister.Student;
import com.solledex.NambaSchool.studentRegister.StudentRepository;
import com.solledex.NambaSchool.user.Role;
import com.solledex.NambaSchool.user.UserAccount;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RequiredArgsConstructor
@RestController
@RequestMapping("/api/chat")
@CrossOrigin(origins = "*", allowedHeaders = "*")
@Tag(name = "Teacher-Student Chat API", description = "Endpoints for WhatsApp-style chat between Teachers and their Class Students (1-on-1 and Class Groups)")
public class ChatController {

    /**
     * Does all chat lookups and writes; the controller only picks the caller identity to pass in.
     */
    private final ChatService chatService;
    /**
     * Used only by ownStudentId to turn a student account's email into a Student id.
     */
    private final StudentRepository studentRepository;

    @GetMapping("/teacher/classes")
    @Operation(
            summary = "Get teacher assigned classes",
            description = "Fetches all classes where the teacher is a Class Teacher or Subject Teacher with associated subjects and student count."
    )
    public ApplicationResponse<List<TeacherClassFilterDto>> getTeacherClasses(
            @RequestParam(value = "teacherId", required = false) Long teacherId) {
        // May be null when unauthenticated; the service receives it along with the optional
        // teacherId.
        UserAccount currentUser = getCurrentUserAccount();
        return chatService.getTeacherAssignedClasses(teacherId, currentUser);
    }

    @GetMapping("/classes/{acaId}/students")
    @Operation(
            summary = "Get students for a class",
            description = "Fetches list of active students in the specified class with 1-on-1 chat preview and unread count."
    )
    public ApplicationResponse<List<StudentChatContactDto>> getStudentsForClass(
            @PathVariable("acaId") Long acaId,
            @RequestParam(value = "teacherId", required = false) Long teacherId,
            @RequestParam(value = "search", required = false) String search) {
        UserAccount currentUser = getCurrentUserAccount();
        // acaId comes from the path; search and teacherId may be null, and the service decides how
        // to treat that.
        return chatService.getStudentsForClass(acaId, teacherId, search, currentUser);
    }

    @GetMapping("/conversations")
    @Operation(
            summary = "Get conversations list",
            description = "Fetches conversation summary cards (Class Group and Direct chats) filtered by class, chatType or search query."
    )
    public ApplicationResponse<List<ChatConversationSummaryDto>> getConversations(
            @RequestParam(value = "teacherId", required = false) Long teacherId,
            @RequestParam(value = "acaId", required = false) Long acaId,
            @RequestParam(value = "chatType", required = false) ChatType chatType,
            @RequestParam(value = "search", required = false) String search) {
        UserAccount currentUser = getCurrentUserAccount();
        // Every filter is optional, so any mix of null teacherId, acaId, chatType and search
        // reaches the service unchanged.
        return chatService.getConversations(teacherId, acaId, chatType, search, currentUser);
    }

    @GetMapping("/messages")
    @Operation(
            summary = "Get conversation message history",
            description = "Fetches full message history for a given conversation ID and auto-marks incoming messages as read."
    )
    public ApplicationResponse<List<ChatMessageDto>> getMessageHistory(
            @RequestParam("conversationId") String conversationId,
            @RequestParam(value = "userId", required = false) Long userId,
            @RequestParam(value = "userType", required = false) Role userType,
            @RequestParam(value = "limit", required = false) Integer limit,
            @RequestParam(value = "beforeMessageId", required = false) Long beforeMessageId) {
        UserAccount currentUser = getCurrentUserAccount();
        // Start from the request values, which are kept as they are for anonymous callers and for
        // roles other than teacher and student.
        Long effectiveUserId = userId;
        Role effectiveUserType = userType;
        if (currentUser != null) {
            // A teacher account with no linked teacher record skips this branch and also fails the
            // STUDENT test below, so it keeps the request's userId and userType.
            if (currentUser.getRole() == Role.TEACHER && currentUser.getTeacher() != null) {
                // Example: a teacher whose teacher record has id 7 and sends userId=3 is still
                // queried as 7 with type TEACHER.
                effectiveUserId = currentUser.getTeacher().getId();
                effectiveUserType = Role.TEACHER;
            } else if (currentUser.getRole() == Role.STUDENT) {
                effectiveUserType = Role.STUDENT;
                // If no student matches the account's email, or the account has no user, the id
                // becomes null instead of falling back to the request's userId.
                effectiveUserId = ownStudentId(currentUser);
            }
        }
        return chatService.getMessageHistory(conversationId, effectiveUserId, effectiveUserType, limit, beforeMessageId);
    }

    @PostMapping("/send")
    @Operation(
            summary = "Send a chat message",
            description = "Sends a message in a 1-on-1 direct chat or class group chat."
    )
    public ApplicationResponse<ChatMessageDto> sendMessage(@RequestBody SendMessageRequest request) {
        UserAccount currentUser = getCurrentUserAccount();
        // The request body and caller go to the service as they are; sender details are worked out
        // there.
        return chatService.sendMessage(request, currentUser);
    }

    @PostMapping("/mark-read")
    @Operation(
            summary = "Mark messages as read",
            description = "Marks all messages in a conversation as read for the current user."
    )
    public ApplicationResponse<String> markMessagesAsRead(@RequestBody MarkReadRequest request) {
        UserAccount currentUser = getCurrentUserAccount();
        // Which conversation gets marked read comes from the request body; the caller account is
        // passed so the service can tell who is reading.
        return chatService.markMessagesAsRead(request, currentUser);
    }

    @GetMapping("/unread-summary")
    @Operation(
            summary = "Get unread messages summary",
            description = "Returns total count of unread messages."
    )
    public ApplicationResponse<ChatUnreadSummaryDto> getUnreadSummary(
            @RequestParam(value = "userId", required = false) Long userId,
            @RequestParam(value = "userType", required = false, defaultValue = "TEACHER") Role userType) {
        UserAccount currentUser = getCurrentUserAccount();
        Long effectiveUserId = userId;
        Role effectiveUserType = userType;
        // Same resolution as getMessageHistory, written as two flat conditions with a null check
        // on each.
        if (currentUser != null && currentUser.getRole() == Role.TEACHER && currentUser.getTeacher() != null) {
            effectiveUserId = currentUser.getTeacher().getId();
            effectiveUserType = Role.TEACHER;
        } else if (currentUser != null && currentUser.getRole() == Role.STUDENT) {
            effectiveUserType = Role.STUDENT;
            effectiveUserId = ownStudentId(currentUser);
        }
        return chatService.getUnreadSummary(effectiveUserId, effectiveUserType);
    }

    @GetMapping("/classes/{acaId}/group")
    @Operation(
            summary = "Get class group details",
            description = "Fetches metadata for a common class group."
    )
    public ApplicationResponse<ChatConversationSummaryDto> getClassGroupDetails(
            @PathVariable("acaId") Long acaId,
            @RequestParam(value = "userId", required = false) Long userId,
            @RequestParam(value = "userType", required = false, defaultValue = "TEACHER") Role userType) {
        UserAccount currentUser = getCurrentUserAccount();
        Long effectiveUserId = userId;
        Role effectiveUserType = userType;
        // Only teacher callers are overridden; a student or other caller keeps the userId and
        // userType sent in the query.
        if (currentUser != null && currentUser.getRole() == Role.TEACHER && currentUser.getTeacher() != null) {
            effectiveUserId = currentUser.getTeacher().getId();
            effectiveUserType = Role.TEACHER;
        }
        return chatService.getClassGroupDetails(acaId, effectiveUserId, effectiveUserType);
    }

    @GetMapping("/student/conversations")
    @Operation(
            summary = "Get student conversations",
            description = "Fetches all conversation channels for a student (Class Group + Class Teacher + Subject Teachers)."
    )
    public ApplicationResponse<List<ChatConversationSummaryDto>> getStudentConversations(
            @RequestParam(value = "studentId", required = false) Long studentId,
            @RequestParam(value = "studentClassAssignmentId", required = false) Long studentClassAssignmentId) {
        UserAccount currentUser = getCurrentUserAccount();
        // studentId and studentClassAssignmentId go through without the email lookup that
        // ownStudentId does; the service gets the caller too.
        return chatService.getStudentConversations(studentId, studentClassAssignmentId, currentUser);
    }

    /** A student caller is itself, found by its account's email as a sender is. */
    private Long ownStudentId(UserAccount currentUser) {
        // Returns null if the account has no linked user; otherwise looks up the student by that
        // user's email and returns its id, or null if none exists.
        return currentUser.getUser() == null ? null : studentRepository.findByEmail(currentUser.getUser().getEmail())
                .map(Student::getId).orElse(null);
    }

    /**
     * Returns null in three cases: there is no authentication, the principal is not a UserAccount
     * (for example an anonymous principal), or reading the context throws; callers treat null as
     * "no identity".
     */
    private UserAccount getCurrentUserAccount() {
        try {
            Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
            if (authentication == null || !(authentication.getPrincipal() instanceof UserAccount)) {
                return null;
            }
            return (UserAccount) authentication.getPrincipal();
        } catch (Exception e) {
            return null;
        }
    }
}
