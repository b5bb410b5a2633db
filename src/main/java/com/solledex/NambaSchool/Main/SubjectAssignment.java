/*
 * Persists a link between one Subject and one AcademicClass. Many rows may point at the same
 * subject or class, so each row pairs one subject with one class.
 */
package com.solledex.NambaSchool.MAIN;

import com.solledex.NambaSchool.subjects.Subject;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.ManyToOne;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Entity
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class SubjectAssignment {

    /**
     * Stays null until the database assigns it on insert (IDENTITY strategy).
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @ManyToOne
    private Subject subject;

    @ManyToOne
    private AcademicClass academicClass;

}
