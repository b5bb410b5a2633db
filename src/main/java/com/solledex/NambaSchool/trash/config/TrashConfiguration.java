/*
 * JPA entity storing a per-module retention period in trash_configuration; Lombok generates
 * accessors, constructors and a builder.
 */
package com.solledex.NambaSchool.trash.config;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Entity
@Table(name = "trash_configuration")
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TrashConfiguration {

    /**
     * The database assigns the key on insert, so id is null before persisting.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Unique constraint: at most one row per module name.
     */
    @Column(name = "module", unique = true, nullable = false)
    private String module;

    /**
     * The 30-day initializer applies to objects made with the no-args constructor and with the builder.
     */
    @Column(name = "retention_days", nullable = false)
    @Builder.Default
    private Integer retentionDays = 30; // default 30 days
}
