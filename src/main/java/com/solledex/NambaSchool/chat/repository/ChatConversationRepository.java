package com.solledex.NambaSchool.chat.repository;

import com.solledex.NambaSchool.chat.entity.ChatConversation;
import com.solledex.NambaSchool.chat.enums.ChatType;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface ChatConversationRepository extends JpaRepository<ChatConversation, Long> {

    /**
     * Looks up by the string conversation key, not the numeric primary key.
     */
    Optional<ChatConversation> findByConversationId(String conversationId);

    // Find class group chat for a specific class assignment
    Optional<ChatConversation> findByAcademicClassAssignmentIdAndChatType(Long academicClassAssignmentId, ChatType chatType);

    // Find direct chat between teacher and student
    Optional<ChatConversation> findByTeacherIdAndStudentIdAndChatType(Long teacherId, Long studentId, ChatType chatType);

    // Get conversations of a teacher, newest first
    List<ChatConversation> findByTeacherIdOrderByLastMessageTimeDesc(Long teacherId);

    // Get conversations of the given class assignments, newest first
    List<ChatConversation> findByAcademicClassAssignmentIdInOrderByLastMessageTimeDesc(List<Long> academicClassAssignmentIds);

    // Get all conversations for a teacher (direct + class group chats)
    @Query("""
        SELECT c FROM ChatConversation c
        WHERE (c.teacherId = :teacherId OR c.academicClassAssignmentId IN :academicClassAssignmentIds)
        ORDER BY c.lastMessageTime DESC
        """)
    List<ChatConversation> findAllConversationsForTeacher(
            @Param("teacherId") Long teacherId,
            @Param("academicClassAssignmentIds") List<Long> academicClassAssignmentIds
    );

    // Get all conversations for a student (direct + class group chats)
    @Query("""
        SELECT c FROM ChatConversation c
        WHERE (c.studentId = :studentId OR c.academicClassAssignmentId = :acaId)
        ORDER BY c.lastMessageTime DESC
        """)
    List<ChatConversation> findAllConversationsForStudent(
            @Param("studentId") Long studentId,
            @Param("acaId") Long acaId
    );
}
