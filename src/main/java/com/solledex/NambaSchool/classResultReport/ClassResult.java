/*
 * JPA entity for one student's class result: marks in five subjects, total, percentage, rank,
 * grade and a pass/fail label. Lombok generates accessors, the builder and both constructors.
 * Nothing in this class derives the total or percentage from the subject marks.
 */
package com.solledex.NambaSchool.classResultReport;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@Data
@AllArgsConstructor
@NoArgsConstructor
@Entity
public class ClassResult {

    /**
     * The key is left null on new objects and assigned by the persistence provider on save.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    private Long id;

    private String studentName;

    private String rollNumber;

    private String section;

    private String grade;

    private String studentRank;

    private Long tamil;

    private Long english;

    private Long maths;

    private Long science;

    private Long socialScience;

    private Long totalMarks;

    private Double percentage;

    private String passORfail;


}
