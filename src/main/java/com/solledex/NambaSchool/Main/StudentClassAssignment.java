/*
 * JPA entity for one row of student_class_assignment, which places a student in an academic class
 * assignment with an optional roll number, a position, a QR code URL and an active flag. The
 * table's unique constraint on student_id and academic_year_id lets the database hold at most one
 * row per student per academic year. Lombok generates the accessors, equals and hashCode, the
 * builder and both constructors.
 */
package com.solledex.NambaSchool.Main;

import com.solledex.NambaSchool.studentRegister.Student;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;
import jakarta.persistence.UniqueConstraint;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The unique pair includes the plain academicYearId column, so a second insert for the same
 * student and year fails in the database, while two rows whose academicYearId is null do not clash
 * under standard SQL unique rules.
 */
@Entity
@Table(name = "student_class_assignment", uniqueConstraints = @UniqueConstraint(columnNames = {"student_id", "academic_year_id"}))
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class StudentClassAssignment {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @ManyToOne
    @JoinColumn(name = "student_id")
    private Student student;

    // The schema forbids a null class assignment here, whereas the student join column keeps the
    // default and may be null.
    @ManyToOne
    @JoinColumn(name = "academic_class_assignment_id", nullable = false)
    private AcademicClassAssignment academicClassAssignment;

    @Column(name = "roll_number", nullable = true)
    private String rollNumber;

    @Column(name = "position")
    private Integer position;

    @Column(name = "qr_code_url")
    private String qrCodeUrl;

    // Whether the assignment is currently active
    @Column(name = "is_active", nullable = true)
    @Builder.Default
    private Boolean isActive = true;

    // The year is stored as a bare id rather than a relation, so nothing in this mapping ties it
    // to the year of the linked class assignment.
    @Column(name = "academic_year_id")
    private Long academicYearId;

}
