package com.solledex.NambaSchool.chat.enums;

/**
 * markConversationMessagesAsRead skips rows already at the target status.
 */
public enum MessageStatus {
    SENT,
    DELIVERED,
    READ        // Read by at least one recipient
}
