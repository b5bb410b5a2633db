/*
 * JPA entity for a row of the areas table: a named area with a database-generated id and an active
 * flag, linked to its city through the city_id foreign key.
 */
package com.solledex.NambaSchool.MasterClass;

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

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
@Entity
@Table(name="areas")
public class Area {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String areaName;

    /**
     * Many areas may reference the same city; the column holds the city's id.
     */
    @ManyToOne
    @JoinColumn(name="city_id")
    private City city;


    private Boolean isActive = true;
}
