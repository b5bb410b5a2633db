/*
 * Enrols one student in one SectionAssignment and owns the section_assignment_id column that fills
 * that assignment's students list.
 */
package com.solledex.NambaSchool.MAIN;

import com.solledex.NambaSchool.studentRegister.Student;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Entity
@AllArgsConstructor
@NoArgsConstructor
@Data
@Builder
public class StudentAssignment {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @ManyToOne
    private Student student;

    /**
     * Excluded from toString, equals and hashCode so the back-reference does not recurse through
     * SectionAssignment, whose generated methods include the students list.
     */
    @ManyToOne
    @JoinColumn(name = "section_assignment_id")
    @ToString.Exclude
    @EqualsAndHashCode.Exclude
    private SectionAssignment sectionAssignment;
}
