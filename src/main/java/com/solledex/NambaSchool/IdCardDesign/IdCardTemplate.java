/*
 * Maps one ID card template row in the id_card_template table, keyed by a database-generated id
 * and grouped by school id. Lombok supplies accessors, equals/hashCode, constructors and a
 * builder, which the service uses to create new rows. Hibernate fills both timestamps itself.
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
import org.hibernate.annotations.UpdateTimestamp;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Entity
@Table(name = "id_card_template")
public class IdCardTemplate {

	/**
	 * The database assigns the id on insert, so a builder-made entity has a null id until it is
	 * saved.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(name = "school_id")
	private Long schoolId;

	@Column(name = "template_name")
	private String templateName;

	@Column(name = "template_category")
	private String templateCategory;

	@Column(name = "orientation")
	private String orientation;

	@Column(name = "width")
	private Double width;

	@Column(name = "height")
	private Double height;

	/**
	 * LONGTEXT lets layout JSON and markup exceed a default string column's size.
	 */
	@Column(name = "wrapper_json", columnDefinition = "LONGTEXT")
	private String wrapperJson;

	@Column(name = "html_content", columnDefinition = "LONGTEXT")
	private String htmlContent;

	@Column(name = "version")
	private Integer version;

	@Column(name = "created_by")
	private String createdBy;

	@Column(name = "updated_by")
	private String updatedBy;

	@CreationTimestamp
	@Column(name = "created_at")
	private LocalDateTime createdAt;

	@UpdateTimestamp
	@Column(name = "updated_at")
	private LocalDateTime updatedAt;

}
