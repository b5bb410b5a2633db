/*
 * Stores one key/value pair of a school profile's dynamic fields as a row of school_profile_field.
 * Each row is linked to its owning profile through the school_id column.
 */
package com.solledex.NambaSchool.SchoolProfile;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Entity
@Table(name = "school_profile_field")
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SchoolProfileField {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "field_key")
    private String fieldKey;

    @Column(name = "field_value")
    private String fieldValue;


    /**
     * The school_id column is filled from this reference and holds the profile's primary key, not
     * its schoolId value. Each field therefore needs this set before saving, which mapFields does.
     */
    @ManyToOne
    @JoinColumn(name = "school_id")
    private SchoolProfile schoolProfile;

}
