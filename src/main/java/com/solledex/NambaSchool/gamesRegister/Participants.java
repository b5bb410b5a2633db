/*
 * Maps one student's entry in a games register onto the participants table, linking each row to a
 * class entity and a games register through non-null foreign keys. Lombok generates accessors,
 * equality, constructors and a builder.
 */
package com.solledex.NambaSchool.gamesRegister;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.solledex.NambaSchool.ClassEntity.ClassEntity;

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
@Table(name = "participants")
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class Participants {

    /**
     * Identity generation leaves the id null until the database assigns it on insert.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id")
    private Long id;

    @ManyToOne
    @JoinColumn(name = "class_entity_id", nullable = false)
    private ClassEntity classEntity;

    @Column(name = "student_name", nullable = false)
    private String studentName;

    @Column(name = "student_age")
    private Long studentAge;

    @Column(name = "designation")
    private String designation;

    /**
     * This back reference to the owning register is left out of JSON output.
     */
    @JsonIgnore
    @ManyToOne
    @JoinColumn(name = "games_register_id", nullable = false)
    private GamesRegister gamesRegister;
}
