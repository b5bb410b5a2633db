/*
 * Outcome of an audited action: it either succeeded or failed.
 */
package com.solledex.NambaSchool.audit.enums;

public enum AuditStatus {
    SUCCESS,
    FAILED
}
