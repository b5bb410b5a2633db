/*
 * JPA entity holding one student's overall result for an exam setup within a class assignment,
 * optionally tied to one timetable entry, with totals, percentage, grade, pass flag, ranks and
 * entry status. The unique constraint allows one row per combination of student, exam setup, class
 * assignment and timetable. Subject-level rows hang off it as cascaded children, and
 * addSubjectMark sets both sides of that link so a cascaded save writes each child's foreign key.
 */
package com.solledex.NambaSchool.ExamMarkEntry;

import com.solledex.NambaSchool.ExamSetUp.ExamSetup;
import com.solledex.NambaSchool.Main.AcademicClassAssignment;
import com.solledex.NambaSchool.examTimetable.ExamTimeTable;
import com.solledex.NambaSchool.studentRegister.Student;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;
import jakarta.persistence.Table;
import jakarta.persistence.UniqueConstraint;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Represents a student's aggregated marks for an exam.
 * This is the parent entity containing overall totals and subject-wise marks.
 */
@Entity
@Table(name = "student_exam_mark",
        uniqueConstraints = @UniqueConstraint(columnNames = {
                "student_id", "exam_setup_id", "academic_class_assignment_id", "exam_timetable_id"
        }))
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class StudentExamMark {

    // The database assigns the id on insert (IDENTITY), so it stays null until the entity is
    // persisted.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id")
    private Long id;

    // ==================== IDENTIFIER ====================

    @Column(name = "roll_number")
    private String rollNumber;

    // ==================== RELATIONSHIPS ====================

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "student_id", nullable = false)
    private Student student;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "exam_setup_id", nullable = false)
    private ExamSetup examSetup;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "academic_class_assignment_id", nullable = false)
    private AcademicClassAssignment academicClassAssignment;

    /**
     * Optional timetable entry.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "exam_timetable_id")
    private ExamTimeTable examTimeTable;

    // ==================== CALCULATED TOTALS ====================

    @Column(name = "grand_total", precision = 8, scale = 2)
    private BigDecimal grandTotal = BigDecimal.ZERO;

    // Precision 8 with scale 2 allows values up to 999999.99. The zero default applies only
    // through the no-args constructor: Lombok's builder ignores field initializers without
    // Builder.Default, so builder-made objects hold null here, as they do for the other totals,
    // the pass flag, the ranks and the status.
    @Column(name = "max_grand_total", precision = 8, scale = 2)
    private BigDecimal maxGrandTotal = BigDecimal.ZERO;

    // Precision 5 with scale 2 caps stored values at 999.99, which covers a 0 to 100 percentage
    // with two decimals.
    @Column(name = "percentage", precision = 5, scale = 2)
    private BigDecimal percentage = BigDecimal.ZERO;

    @Column(name = "overall_grade")
    private String overallGrade;

    @Column(name = "is_all_passed")
    private Boolean isAllPassed = false;

    // ==================== RANKING ====================

    @Column(name = "class_rank")
    private Integer classRank = 0;

    @Column(name = "section_rank")
    private Integer sectionRank = 0;

    // ==================== STATUS ====================

    @Enumerated(EnumType.STRING)
    @Column(name = "status")
    private MarkEntryStatus status = MarkEntryStatus.DRAFT;

    // ==================== SUBJECT MARKS ====================

    @OneToMany(mappedBy = "studentExamMark", cascade = CascadeType.ALL, orphanRemoval = true)
    @Builder.Default
    private List<StudentSubjectMark> subjectMarks = new ArrayList<>();

    /**
     * Add a subject mark to this student's exam marks.
     */
    public void addSubjectMark(StudentSubjectMark subjectMark) {
        // The list can still be null if it was set through the setter or the all-args constructor,
        // so it is created on demand.
        if (subjectMarks == null) {
            subjectMarks = new ArrayList<>();
        }
        subjectMarks.add(subjectMark);
        // The child side owns the foreign key (mappedBy), so without this back-reference the
        // cascaded child would be saved with no link to its parent.
        subjectMark.setStudentExamMark(this);
    }
}
