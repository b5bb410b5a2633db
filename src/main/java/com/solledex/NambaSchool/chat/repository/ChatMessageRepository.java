/*
 * Spring Data queries over chat messages: listing and paging a conversation's live messages,
 * finding the newest one, counting messages from others and bulk-updating their status.
 * Soft-deleted rows (isDeleted true) are left out of every query declared here except the status
 * update.
 */
package com.solledex.NambaSchool.chat.repository;

import com.solledex.NambaSchool.chat.entity.ChatMessage;
import com.solledex.NambaSchool.chat.enums.MessageStatus;
import com.solledex.NambaSchool.user.Role;

import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface ChatMessageRepository extends JpaRepository<ChatMessage, Long> {

    List<ChatMessage> findByConversationIdAndIsDeletedFalseOrderByCreatedAtAsc(String conversationId);

    Page<ChatMessage> findByConversationIdAndIsDeletedFalseOrderByCreatedAtAsc(
            String conversationId, Pageable pageable);

    Optional<ChatMessage> findFirstByConversationIdAndIsDeletedFalseOrderByCreatedAtDesc(
            String conversationId);

    /**
     * A message is counted only if its id is above the read position and this user did not send
     * it. Both sender id and type must match to exclude a message, so one from STUDENT 5 still
     * counts for TEACHER 5. A null lastReadMessageId compares as unknown in SQL, which gives 0.
     */
    @Query("SELECT COUNT(m) FROM ChatMessage m WHERE m.conversationId = :conversationId " +
            "AND m.isDeleted = false AND m.id > :lastReadMessageId " +
            "AND (m.senderId != :userId OR m.senderType != :userType)")
    long countUnreadMessagesAfterId(
            @Param("conversationId") String conversationId,
            @Param("lastReadMessageId") Long lastReadMessageId,
            @Param("userId") Long userId,
            @Param("userType") Role userType
    );

    /**
     * Counts every live message from others, with no read position applied.
     */
    @Query("SELECT COUNT(m) FROM ChatMessage m WHERE m.conversationId = :conversationId " +
            "AND m.isDeleted = false " +
            "AND (m.senderId != :userId OR m.senderType != :userType)")
    long countTotalUnreadForUser(
            @Param("conversationId") String conversationId,
            @Param("userId") Long userId,
            @Param("userType") Role userType
    );

    /**
     * Bulk JPQL update, so it needs a transaction and skips entities already loaded. The status
     * guard makes the returned count cover only the rows it actually changed.
     */
    @Modifying
    @Query("UPDATE ChatMessage m SET m.status = :status WHERE m.conversationId = :conversationId " +
            "AND (m.senderId != :userId OR m.senderType != :userType) " +
            "AND m.status != :status")
    int markConversationMessagesAsRead(
            @Param("conversationId") String conversationId,
            @Param("userId") Long userId,
            @Param("userType") Role userType,
            @Param("status") MessageStatus status
    );

    /**
     * MAX over no rows gives null, which comes back as an empty Optional.
     */
    @Query("SELECT MAX(m.id) FROM ChatMessage m WHERE m.conversationId = :conversationId " +
            "AND m.isDeleted = false")
    Optional<Long> findLatestMessageId(@Param("conversationId") String conversationId);

    List<ChatMessage> findByConversationIdAndIdGreaterThanAndIsDeletedFalseOrderByCreatedAtAsc(
            String conversationId, Long lastReadMessageId);
}
