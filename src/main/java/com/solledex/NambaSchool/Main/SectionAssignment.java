/*
 * Places one section under an AcademicClass and gathers the students and subject teachers assigned
 * to it; children point back through their sectionAssignment field, and academic_class_id points
 * up to the class.
 */
package com.solledex.NambaSchool.MAIN;

import com.solledex.NambaSchool.sections.Sections;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;

import java.util.ArrayList;
import java.util.List;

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
public class SectionAssignment {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @ManyToOne
    private Sections section;

    /**
     * Both lists are inverse sides, so adding an element alone writes no link; cascade ALL
     * persists or removes children with this assignment.
     */
    @OneToMany(mappedBy = "sectionAssignment", cascade = CascadeType.ALL)
    @Builder.Default
    private List<StudentAssignment> students = new ArrayList<>();

    @OneToMany(mappedBy = "sectionAssignment", cascade = CascadeType.ALL)
    @Builder.Default
    private List<SubjectTeacherAssignment> teachers = new ArrayList<>();

    /**
     * Left out of toString, equals and hashCode because AcademicClass includes its sections list
     * in those methods, so they would recurse.
     */
    @ManyToOne
    @JoinColumn(name = "academic_class_id")
    @ToString.Exclude
    @EqualsAndHashCode.Exclude
    private AcademicClass academicClass;
}
