/*
 * Enumerates the kinds of action an audit entry can record; the trash listener uses DELETE for
 * trashed records and RESTORE for restored ones.
 */
package com.solledex.NambaSchool.audit.enums;

public enum AuditAction {

    // Generic / CRUD
    CREATE,
    UPDATE,
    DELETE,
    SOFT_DELETE,
    RESTORE,
    VIEW,
    SEARCH,
    EXPORT,
    IMPORT,

    // Auth / Session
    LOGIN,
    LOGOUT,
    LOGIN_FAILED,
    PASSWORD_CHANGE,
    PASSWORD_RESET,

    // Workflow / Lifecycle
    APPROVE,
    REJECT,
    ASSIGN,
    UNASSIGN,
    PROMOTE,
    DEMOTE,
    TRANSFER,

    // Content / Communication
    PUBLISH,
    UNPUBLISH,
    SEND,
    UPLOAD,
    DOWNLOAD,
    GENERATE,

    // System / Operational
    ACTIVATE,
    DEACTIVATE,
    STATUS_CHANGE,
    BULK_CREATE,
    BULK_UPDATE,
    BULK_DELETE,
    
    /**
     * Catch-all for any action that none of the named constants covers.
     */
    OTHER
}
