/*
 * Names a conversation, a reader by id and Role, and the id of the last message that reader has
 * read.
 */
package com.solledex.NambaSchool.chat.dto;

import com.solledex.NambaSchool.user.Role;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class MarkReadRequest {
    private String conversationId;
    private Long readerId;
    private Role readerType;
    private Long lastReadMessageId;
}
