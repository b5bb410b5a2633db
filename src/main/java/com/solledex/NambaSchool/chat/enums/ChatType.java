package com.solledex.NambaSchool.chat.enums;

/**
 * Picks which conversation lookup applies: the teacher/student pair for DIRECT, or the class
 * assignment for CLASS_GROUP.
 */
public enum ChatType {
    DIRECT,       // 1:1 chat
    CLASS_GROUP   // 1:N class chat (teacher + all students in class)
}
