package com.solledex.NambaSchool.audit.service;

import com.solledex.NambaSchool.audit.dto.AuditLogDto;
import com.solledex.NambaSchool.audit.dto.AuditReportSummaryDto;
import com.solledex.NambaSchool.audit.dto.SchoolWiseActivityReportDto;
import com.solledex.NambaSchool.audit.enums.AuditAction;
import com.solledex.NambaSchool.audit.enums.AuditStatus;

import java.time.LocalDateTime;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

/**
 * Entry points for writing and reading the audit trail. In AuditServiceImpl the log methods never
 * throw. Failures are logged, and the row is written asynchronously, so it may appear after the
 * call returns and a failed write is not reported to the caller. logUpdate records nothing when
 * the old and new values show no field differences. The stored entity type comes from the class of
 * the value, not from entityType, which only feeds the description, so logRestore stores none. For
 * the read methods a null schoolId means no school scoping. getAuditLogById then returns any
 * entry. With a schoolId it throws SecurityException for entries of another school, including
 * entries that have no school.
 */
public interface AuditService {

    /**
     * Logs an audit entry for entity creation.
     *
     * @param module the module where the action occurred
     * @param entityType the type of the entity being created
     * @param entityId the ID of the created entity
     * @param entityName user-friendly display name or label of the entity
     * @param newValue the created object
     */
    void logCreate(String module, String entityType, Long entityId, String entityName, Object newValue);

    /**
     * Logs an audit entry for entity update.
     *
     * @param module the module where the action occurred
     * @param entityType the type of the entity being updated
     * @param entityId the ID of the updated entity
     * @param entityName user-friendly display name or label of the entity
     * @param oldValue the object before the update
     * @param newValue the object after the update
     */
    void logUpdate(String module, String entityType, Long entityId, String entityName, Object oldValue, Object newValue);

    /**
     * Logs an audit entry for entity deletion.
     *
     * @param module the module where the action occurred
     * @param entityType the type of the entity being deleted
     * @param entityId the ID of the deleted entity
     * @param entityName user-friendly display name or label of the entity
     * @param oldValue the object before deletion
     */
    void logDelete(String module, String entityType, Long entityId, String entityName, Object oldValue);

    /**
     * Logs an audit entry for entity restoration.
     *
     * @param module the module where the action occurred
     * @param entityType the type of the entity being restored
     * @param entityId the ID of the restored entity
     * @param entityName user-friendly display name or label of the entity
     */
    void logRestore(String module, String entityType, Long entityId, String entityName);

    /**
     * Logs a custom audit action.
     *
     * @param module the module where the action occurred
     * @param action the custom audit action
     * @param subModule the specific sub-module/screen
     * @param entityId the database ID related to the action
     * @param description human-readable description of the action
     * @param oldValue old object state (can be null)
     * @param newValue new object state (can be null)
     * @param status the outcome status of the action
     * @param failureReason error or exception details if the action failed
     */
    void logAction(String module, AuditAction action, String subModule, Long entityId, String description,
                   Object oldValue, Object newValue, AuditStatus status, String failureReason);

    /**
     * Logs a summary bulk operation.
     */
    void logBulk(String module, AuditAction action, int totalRecords, int successRecords, int failedRecords, String details);

    /**
     * Gets a paged list of audit logs with filters, optionally scoped to a school.
     */
    Page<AuditLogDto> getAuditLogs(Long schoolId, String module, AuditAction action, AuditStatus status, 
                                   LocalDateTime startDate, LocalDateTime endDate, String keyword, Pageable pageable);

    /**
     * Gets detailed information of a single audit log entry by ID.
     */
    AuditLogDto getAuditLogById(Long id, Long schoolId);

    /**
     * Generates a global school-wise activity report.
     */
    List<SchoolWiseActivityReportDto> getSchoolWiseActivityReport();

    /**
     * Generates detailed audit summary report of activities performed by a specific school.
     */
    AuditReportSummaryDto getSchoolAuditReportSummary(Long schoolId, LocalDateTime startDate, LocalDateTime endDate);
}
