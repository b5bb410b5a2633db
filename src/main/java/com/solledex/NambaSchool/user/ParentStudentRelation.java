/*
 * JPA entity for parent_student_relation, where each row links one User as parent to another User
 * as student; it declares no accessors.
 */
package com.solledex.NambaSchool.user;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

@Entity
@Table(name = "parent_student_relation")
public class ParentStudentRelation {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @ManyToOne
    private User parent;

    @ManyToOne
    private User student;
}
