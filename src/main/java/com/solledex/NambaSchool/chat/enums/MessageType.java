/*
 * Kinds of content a chat message can carry.
 */
package com.solledex.NambaSchool.chat.enums;

public enum MessageType {
    TEXT,
    IMAGE,
    FILE,
    AUDIO,
    NOTICE
}
