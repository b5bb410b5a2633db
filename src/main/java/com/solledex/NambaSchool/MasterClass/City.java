/*
 * JPA entity for a row of the cities table: a named city with a database-generated id and an
 * active flag, linked to its district through the district_id foreign key.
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
@Table(name="cities")
public class City {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String cityName;

    /**
     * Many cities may reference the same district; the column holds the district's id.
     */
    @ManyToOne
    @JoinColumn(name="district_id")
    private District district;


    private Boolean isActive = true;

}
