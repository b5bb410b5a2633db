/*
 * Carries unread message counts as a total and split into direct and group chats, each a nullable
 * Long.
 */
package com.solledex.NambaSchool.chat.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ChatUnreadSummaryDto {
    private Long totalUnread;
    private Long directUnread;
    private Long groupUnread;
}
