package com.solledex.NambaSchool.teacher;

import jakarta.persistence.Embeddable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * An address kept in the collection table of the entity that holds it (teachers, students,
 * admissions).
 */
@Embeddable
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class Addresses {

    private String title;

    private String address;

    private String city;

    private String area;

    private String district;

    private String state;

    private String postalcode;

    private String country;
}
