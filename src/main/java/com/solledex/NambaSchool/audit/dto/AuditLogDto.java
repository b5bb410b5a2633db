/*
 * Mirrors every AuditLog column and adds schoolName, which the entity does not store; oldValues,
 * newValues and changedFields stay the stored JSON text rather than parsed maps.
 */
package com.solledex.NambaSchool.audit.dto;

import com.solledex.NambaSchool.audit.enums.AuditAction;
import com.solledex.NambaSchool.audit.enums.AuditStatus;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * An audit row as read back, with the school's name resolved.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class AuditLogDto {
	private Long id;
	private String tenantId;
	private Long schoolId;
	private String schoolName;
	private Long userId;
	private String userName;
	private String userRole;
	private String module;
	private String subModule;
	private AuditAction action;
	private String entityType;
	private Long entityId;
	private String entityName;
	private String description;
	/**
	 * Serialized JSON text, passed through as a string.
	 */
	private String oldValues;
	private String newValues;
	private String changedFields;
	private String requestMethod;
	private String requestUri;
	private String ipAddress;
	private String userAgent;
	private AuditStatus status;
	private String failureReason;
	private String correlationId;
	/**
	 * Creation time as the entity stored it on insert.
	 */
	private LocalDateTime createdAt;
}
