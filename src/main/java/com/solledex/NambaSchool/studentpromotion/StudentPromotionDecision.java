/*
 * Records a promote or detain choice as a JPA row in student_promotion_decision that links a
 * student and an academic year. The promotion service looks a row up by student and source year.
 * It updates an existing row instead of adding one and treats a missing row as promote.
 */
package com.solledex.NambaSchool.studentpromotion;

import com.solledex.NambaSchool.academics.AcademicYear;
import com.solledex.NambaSchool.studentRegister.Student;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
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

/**
 * The promote or detain choice for one student at the end of one academic year (the year the
 * student is promoted from).
 */
@Entity
@Table(name = "student_promotion_decision")
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class StudentPromotionDecision {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * nullable = false puts the rule in the schema only; a built entity may have these unset until
     * it is saved.
     */
    @ManyToOne
    @JoinColumn(name = "student_id", nullable = false)
    private Student student;

    @ManyToOne
    @JoinColumn(name = "academic_year_id", nullable = false)
    private AcademicYear academicYear;

    /**
     * Stored by name. Only DETAIN changes a run; any other value promotes, or passes the student
     * out of the last class.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "decision", nullable = false)
    private PromotionDecision decision;
}
