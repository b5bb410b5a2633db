/*
 * Maps a row of districts: a district name, a generated id, an active flag and the State it
 * belongs to.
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
@Table(name="districts")
public class District {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String districtName;

    /**
     * Stored as state_id; a JPA many-to-one loads its State eagerly by default.
     */
    @ManyToOne
    @JoinColumn(name="state_id")
    private State state;

    /**
     * True after no-args construction.
     */
    private Boolean isActive = true;
}
