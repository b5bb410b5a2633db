/*
 * Maps a row of master_class: a class name, a database-generated id and an active flag, with
 * Lombok accessors and constructors.
 */
package com.solledex.NambaSchool.MasterClass;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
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
@Table(name="master_class")
public class ClassMaster {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String className;

    /**
     * New objects from the no-args constructor start active.
     */
    private Boolean isActive = true;
}
