package com.solledex.NambaSchool.ExamMarkEntry;

import com.solledex.NambaSchool.ExamSetUp.ExamSubject;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;
import jakarta.persistence.Table;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.hibernate.annotations.OnDelete;
import org.hibernate.annotations.OnDeleteAction;

/**
 * One subject's marks within a student's exam marks (child of StudentExamMark).
 */
@Entity
@Table(name = "student_subject_mark")
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class StudentSubjectMark {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id")
    private Long id;

    /**
     * Owning side of StudentExamMark.subjectMarks. The database cascade lets a native delete of
     * student_exam_mark rows (force-deleting a student) remove these rows too.
     */
    @ToString.Exclude
    @EqualsAndHashCode.Exclude
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "student_exam_mark_id", nullable = false)
    @OnDelete(action = OnDeleteAction.CASCADE)
    private StudentExamMark studentExamMark;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "exam_subject_id", nullable = false)
    private ExamSubject examSubject;

    /**
     * Split-up marks are saved and deleted with this subject mark.
     */
    @OneToMany(mappedBy = "studentSubjectMark", cascade = CascadeType.ALL, orphanRemoval = true)
    @Builder.Default
    private List<StudentMarkSplitup> splitupMarks = new ArrayList<>();

    @Column(name = "obtained_total", precision = 8, scale = 2)
    private BigDecimal obtainedTotal;

    @Column(name = "percentage", precision = 5, scale = 2)
    private BigDecimal percentage;

    @Column(name = "grade")
    private String grade;

    @Column(name = "grade_point", precision = 5, scale = 2)
    private BigDecimal gradePoint;

    @Column(name = "is_passed")
    private Boolean isPassed;

    @Column(name = "is_absent")
    private Boolean isAbsent;

    @Column(name = "is_locked")
    private Boolean isLocked;

    @Column(name = "subject_rank")
    private Integer subjectRank;

    /**
     * Adds a split-up mark and sets its back-reference, which owns the foreign key.
     */
    public void addSplitupMark(StudentMarkSplitup splitupMark) {
        if (splitupMarks == null) {
            splitupMarks = new ArrayList<>();
        }
        splitupMarks.add(splitupMark);
        splitupMark.setStudentSubjectMark(this);
    }
}
