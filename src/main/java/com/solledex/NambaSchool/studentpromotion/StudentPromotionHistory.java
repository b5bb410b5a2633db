/*
 * JPA entity recording one student's move from a source academic year, class and class assignment
 * to a target year and, where known, a target class and assignment, within one section. Each row
 * is dated and linked to the promotion execution that produced it. Lombok generates accessors,
 * equals/hashCode, a builder and both constructors, so rows can be assembled with the builder
 * before saving.
 */
package com.solledex.NambaSchool.studentpromotion;

import com.solledex.NambaSchool.ClassEntity.ClassEntity;
import com.solledex.NambaSchool.Main.AcademicClassAssignment;
import com.solledex.NambaSchool.academics.AcademicYear;
import com.solledex.NambaSchool.sections.Sections;
import com.solledex.NambaSchool.studentRegister.Student;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Entity for tracking promotion history.
 */
@Entity
@Table(name = "student_promotion_history")
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class StudentPromotionHistory {

    /**
     * The database assigns this key on insert, so it stays null on a built instance until the
     * entity is persisted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @ManyToOne
    @JoinColumn(name = "student_id", nullable = false)
    private Student student;

    @ManyToOne
    @JoinColumn(name = "source_academic_year_id", nullable = false)
    private AcademicYear sourceAcademicYear;

    @ManyToOne
    @JoinColumn(name = "target_academic_year_id", nullable = false)
    private AcademicYear targetAcademicYear;

    @ManyToOne
    @JoinColumn(name = "source_class_id", nullable = false)
    private ClassEntity sourceClass;

    /**
     * Unlike sourceClass, this join column omits nullable=false, so a row can record a student
     * without a destination class.
     */
    @ManyToOne
    @JoinColumn(name = "target_class_id")
    private ClassEntity targetClass;  // Can be null

    @ManyToOne
    @JoinColumn(name = "section_id", nullable = false)
    private Sections section;

    @ManyToOne
    @JoinColumn(name = "source_assignment_id", nullable = false)
    private AcademicClassAssignment sourceAssignment;

    @ManyToOne
    @JoinColumn(name = "target_assignment_id")
    private AcademicClassAssignment targetAssignment;  // Can be null

    @Column(name = "promoted_date", nullable = false)
    private LocalDate promotedDate;

    /**
     * Ties each row to its execution run; the repository's findByExecutionId lookup goes through
     * this association's id.
     */
    @ManyToOne
    @JoinColumn(name = "execution_id", nullable = false)
    private StudentPromotionExecution execution;
}
