/*
 * Maps an academic year with its name, start and end dates, an active flag and a deleted flag.
 */
package com.solledex.NambaSchool.academics;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;

import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Entity
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class AcademicYear {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * "startYear-endYear", built by the service.
     */
    private String name;

    /**
     * Date-only values with no time of day.
     */
    private LocalDate startDate;

    private LocalDate endDate;

    /**
     * True for the one active year.
     */
    private Boolean status;

    /**
     * A Boolean wrapper, so rows may hold null as well as true or false.
     */
    private Boolean deleted;
}
