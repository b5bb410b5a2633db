/*
 * Copies an AuditLog entity into an AuditLogDto field by field, adding a school name that the
 * caller passes in rather than one read from the entity. A null entity yields null rather than an
 * empty DTO.
 */
package com.solledex.NambaSchool.audit.mapper;

import com.solledex.NambaSchool.audit.dto.AuditLogDto;
import com.solledex.NambaSchool.audit.entity.AuditLog;

import org.springframework.stereotype.Component;

@Component
public class AuditMapper {

    public AuditLogDto toDto(AuditLog auditLog, String schoolName) {
        // Callers can pass a lookup result straight in without a null check of their own, but they
        // must then handle a null return.
        if (auditLog == null) {
            return null;
        }
        // Any field added to both AuditLog and AuditLogDto must also be added to this chain, or
        // the DTO will leave it unset.
        return AuditLogDto.builder()
                .id(auditLog.getId())
                .tenantId(auditLog.getTenantId())
                .schoolId(auditLog.getSchoolId())
                .schoolName(schoolName)
                .userId(auditLog.getUserId())
                .userName(auditLog.getUserName())
                .userRole(auditLog.getUserRole())
                .module(auditLog.getModule())
                .subModule(auditLog.getSubModule())
                .action(auditLog.getAction())
                .entityType(auditLog.getEntityType())
                .entityId(auditLog.getEntityId())
                .entityName(auditLog.getEntityName())
                .description(auditLog.getDescription())
                .oldValues(auditLog.getOldValues())
                .newValues(auditLog.getNewValues())
                .changedFields(auditLog.getChangedFields())
                .requestMethod(auditLog.getRequestMethod())
                .requestUri(auditLog.getRequestUri())
                .ipAddress(auditLog.getIpAddress())
                .userAgent(auditLog.getUserAgent())
                .status(auditLog.getStatus())
                .failureReason(auditLog.getFailureReason())
                .correlationId(auditLog.getCorrelationId())
                .createdAt(auditLog.getCreatedAt())
                .build();
    }
}
