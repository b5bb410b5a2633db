/*
 * JPA entity for the parent_student_mapping table, where each row links one parent User to one
 * Student; Lombok generates accessors, equals and hashCode, a builder and both constructors.
 */
package com.solledex.NambaSchool.user;

import com.solledex.NambaSchool.studentRegister.Student;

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
@Table(name = "parent_student_mapping")
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ParentStudentMapping {

    /**
     * The database identity column assigns the id on insert, so it stays null until the row is
     * saved.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Many rows may point to the same parent and to the same student, so a parent can have several
     * children and a student several parents.
     */
    @ManyToOne
    @JoinColumn(name = "user_id")
    private User parent;

    @ManyToOne
    @JoinColumn(name = "student_id")
    private Student student;
}
