package com.solledex.NambaSchool.ActivityCategory;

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

/**
 * A kind of activity (athletics, arts, ...). Activities point to it through
 * activity_master.activity_category_id.
 */
@Entity
@Table(name = "activity_category")
@NoArgsConstructor
@AllArgsConstructor
@Data
@Builder
public class ActivityCategory {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /** Compared ignoring case when a category is created */
    @Column(name = "category_name")
    private String categoryName;

    @Column(name = "description")
    private String description;
}
