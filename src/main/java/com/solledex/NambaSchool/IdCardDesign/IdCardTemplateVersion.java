/*
 * JPA entity for the id_card_template_version table. Each row pairs a template id and a version
 * number with required JSON text. Hibernate fills createdAt when the row is first saved.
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
 * Stores a numbered snapshot of a template's wrapper JSON.
 */
@Entity
@Table(name = "id_card_template_version")
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class IdCardTemplateVersion {

    /**
     * With IDENTITY generation the database assigns the key, so id stays null until the entity is
     * persisted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * A plain id column rather than a mapped relation, so no foreign-key object is loaded or
     * checked here.
     */
    @Column(name = "template_id", nullable = false)
    private Long templateId;

    @Column(name = "version_number", nullable = false)
    private Integer versionNumber;

    /**
     * LONGTEXT lets large JSON documents fit, and nullable false makes the insert fail without
     * one.
     */
    @Column(name = "wrapper_json", columnDefinition = "LONGTEXT", nullable = false)
    private String wrapperJson;

    @Column(name = "created_by")
    private String createdBy;

    @CreationTimestamp
    @Column(name = "created_at")
    private LocalDateTime createdAt;
}
