/*
 * Holds who acted (user id, name and role), where (school, tenant and module), on which entity,
 * the request details and the outcome. Long texts use TEXT or @Lob columns and short ones keep the
 * default varchar length; enums are stored by name.
 */
package com.solledex.NambaSchool.audit.entity;

import com.solledex.NambaSchool.audit.enums.AuditAction;
import com.solledex.NambaSchool.audit.enums.AuditStatus;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Lob;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.annotations.CreationTimestamp;

/**
 * One audited action, stored in the database of the tenant it happened in. Old and new values and
 * the changed fields are JSON text.
 */
@Entity
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class AuditLog {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private String tenantId;
	private Long schoolId;
	private Long userId;
	private String userName;
	private String userRole;
	private String module;
	private String subModule;

	/**
	 * Stored by constant name, so renaming an AuditAction constant leaves old rows unreadable.
	 */
	@Enumerated(EnumType.STRING)
	private AuditAction action;

	private String entityType;
	private Long entityId;

	@Column(columnDefinition = "TEXT")
	private String entityName;

	@Column(columnDefinition = "TEXT")
	private String description;

	@Lob
	private String oldValues;

	@Lob
	private String newValues;

	@Lob
	private String changedFields;

	private String requestMethod;

	/**
	 * Up to 2048 characters, room for long query strings.
	 */
	@Column(length = 2048)
	private String requestUri;

	private String ipAddress;

	@Column(length = 1024)
	private String userAgent;

	@Enumerated(EnumType.STRING)
	private AuditStatus status;

	@Column(columnDefinition = "TEXT")
	private String failureReason;

	private String correlationId;

	/**
	 * Set by Hibernate on insert and never updated; AuditRepository filters, sorts and purges by
	 * it.
	 */
	@CreationTimestamp
	@Column(updatable = false)
	private LocalDateTime createdAt;
}
