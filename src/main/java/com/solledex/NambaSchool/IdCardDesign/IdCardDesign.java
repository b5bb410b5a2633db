/*
 * IdCardDesign is a JPA entity for a school's ID card design for one template. Layout data is
 * stored as JSON text in four LONGTEXT columns. Colour and signature label are plain columns.
 * createdAt is set by Hibernate on insert.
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
 * Card design of a school for one background style (templateId). fieldBlocks, positions, styles
 * and hiddenElements hold JSON text written and read by IdCardDesignMapper.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Entity
@Table(name = "id_card_design")
public class IdCardDesign {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * A plain id column, not a relation, so the database does not check that the school exists.
     */
    @Column(name = "school_id")
    private Long schoolId;

    /**
     * Also a bare id. Nothing in the mapping makes a school and template pair unique.
     */
    @Column(name = "template_id")
    private Long templateId;

    @Column(name = "primary_color")
    private String primaryColor;

    @Column(name = "signature_label")
    private String signatureLabel;

    /**
     * LONGTEXT is a MySQL column type set through columnDefinition, so the generated schema
     * depends on that dialect.
     */
    @Column(name = "field_blocks", columnDefinition = "LONGTEXT")
    private String fieldBlocks;

    @Column(name = "positions", columnDefinition = "LONGTEXT")
    private String positions;

    @Column(name = "styles", columnDefinition = "LONGTEXT")
    private String styles;

    @Column(name = "hidden_elements", columnDefinition = "LONGTEXT")
    private String hiddenElements;

    /**
     * Hibernate fills this when the row is first inserted; a value set beforehand is replaced.
     */
    @CreationTimestamp
    @Column(name = "created_at")
    private LocalDateTime createdAt;
}
