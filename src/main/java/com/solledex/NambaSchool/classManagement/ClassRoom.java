/*
 * A JPA entity that stores one classroom record: section and standard text plus a student id and a
 * teacher id kept as plain numbers, not entity relationships.
 */
package com.solledex.NambaSchool.classManagement;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Entity
public class ClassRoom {
    /**
     * The database assigns the id through an identity column, so it stays null until the row is
     * saved.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String section;
    private String standard;
    private Long studentId;
    private Long teacherId;

}
