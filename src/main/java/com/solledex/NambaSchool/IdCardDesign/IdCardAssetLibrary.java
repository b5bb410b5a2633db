/*
 * JPA entity for one reusable ID card asset of a school, stored in id_card_asset_library. The
 * controller's asset endpoint lists these rows by school and optional category. Lombok supplies
 * the accessors, the constructors and the builder.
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

@Entity
@Table(name = "id_card_asset_library")
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class IdCardAssetLibrary {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "school_id")
    private Long schoolId;

    @Column(name = "asset_name")
    private String assetName; // Human readable label / name

    @Column(name = "asset_category")
    private String assetCategory;

    /**
     * Mapped as TEXT so the URL is not held to Hibernate's default varchar length.
     */
    @Column(name = "asset_url", columnDefinition = "TEXT")
    private String assetUrl;

    /**
     * Hibernate fills this value on insert.
     */
    @CreationTimestamp
    @Column(name = "created_at")
    private LocalDateTime createdAt;
}
