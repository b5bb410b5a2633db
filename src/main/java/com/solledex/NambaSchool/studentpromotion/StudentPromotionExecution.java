/*
 * Records one promotion run that moves students from a source academic year to a target year: who
 * ran it, when, whether it completed or was rolled back, its scope, and per-outcome student
 * counts. Lombok generates accessors, equals/hashCode, a builder and both constructors, and the
 * database assigns the id on insert.
 */
package com.solledex.NambaSchool.studentpromotion;

import com.solledex.NambaSchool.academics.AcademicYear;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Entity
@Table(name = "student_promotion_execution")
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class StudentPromotionExecution {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Required foreign key; together with targetYear it identifies the run for the repository's
     * completed-run check.
     */
    @ManyToOne
    @JoinColumn(name = "source_year_id", nullable = false)
    private AcademicYear sourceYear;

    @ManyToOne
    @JoinColumn(name = "target_year_id", nullable = false)
    private AcademicYear targetYear;

    @Column(name = "executed_by")
    private String executedBy;

    @Column(name = "executed_at")
    private LocalDateTime executedAt;

    /**
     * Nullable Boolean; only rows holding true are matched by the repository's completed-run
     * lookup.
     */
    @Column(name = "completed")
    private Boolean completed;

    @Column(name = "is_rolled_back")
    private Boolean isRolledBack = false;

    @Column(name = "promotion_scope")
    private String promotionScope;

    /**
     * Plain id columns rather than entity links, so no join or existence check is made on save.
     */
    @Column(name = "standard_id")
    private Long standardId;

    @Column(name = "academic_class_assignment_id")
    private Long academicClassAssignmentId;

    @Column(name = "total_students")
    private Integer totalStudents;

    @Column(name = "promoted_students")
    private Integer promotedStudents;

    @Column(name = "detained_students")
    private Integer detainedStudents;

    @Column(name = "tc_students")
    private Integer tcStudents;

    @Column(name = "passed_out_students")
    private Integer passedOutStudents;
}
