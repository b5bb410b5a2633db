/*
 * Spring Data repository for read receipts, looked up by conversation and user.
 */
package com.solledex.NambaSchool.chat.repository;

import com.solledex.NambaSchool.chat.entity.ChatMessageReadReceipt;
import com.solledex.NambaSchool.user.Role;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface ChatMessageReadReceiptRepository extends JpaRepository<ChatMessageReadReceipt, Long> {

    /**
     * Returns at most one row, because the entity's unique key covers exactly these three columns.
     */
    Optional<ChatMessageReadReceipt> findByConversationIdAndUserTypeAndUserId(
            String conversationId, Role userType, Long userId);
}
