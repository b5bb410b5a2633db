/*
 * IdCardExportTask is a JPA entity that tracks one ID card PDF export. It records the school and
 * template, the export target and profile, progress counters, status, the output path, the
 * requester and an expiry time. The repository uses createdAt to list a school's tasks newest
 * first and expiresAt to find tasks whose time is past.
 */
package com.solledex.NambaSchool.IdCardDesign;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.annotations.CreationTimestamp;

/**
 * One PDF export request. status is QUEUED, COMPLETED or EXPIRED; filePath points at the
 * rendered file until it expires.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Entity
@Table(name = "id_card_export_task")
public class IdCardExportTask {

    /**
     * Database identity, null until saved.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "school_id")
    private Long schoolId;

    @Column(name = "template_id")
    private Long templateId;

    /**
     * Together with targetId, names what is being exported. The kinds of target are not fixed by
     * this entity.
     */
    @Column(name = "target_type")
    private String targetType;

    @Column(name = "target_id")
    private Long targetId;

    @Column(name = "export_profile")
    private String exportProfile;

    /**
     * Integer wrappers, null until set. Nothing here derives progressPercentage from them: 30
     * processed of 120 would be 25.0 only if the writer computes it.
     */
    @Column(name = "total_students")
    private Integer totalStudents;

    @Column(name = "processed_students")
    private Integer processedStudents;

    /**
     * A free string rather than an enum, so the database does not enforce the allowed values.
     */
    @Column(name = "status")
    private String status;

    @Column(name = "progress_percentage")
    private Double progressPercentage;

    @Column(name = "file_path")
    private String filePath;

    @Column(name = "requested_by")
    private String requestedBy;

    /**
     * Compared by findByExpiresAtBefore. A task with a null expiresAt is not matched by that
     * comparison.
     */
    @Column(name = "expires_at")
    private LocalDateTime expiresAt;

    /**
     * Set by Hibernate on insert. It is the sort key for findBySchoolIdOrderByCreatedAtDesc.
     */
    @CreationTimestamp
    @Column(name = "created_at")
    private LocalDateTime createdAt;
}
