/*
 * StudentMarkSplitup is a JPA entity for one student's marks on a single split-up of a subject
 * mark. It belongs to a StudentSubjectMark, whose cascade saves and removes it. It also refers to
 * the MarkSplitup definition from the exam setup. Both links are lazy and required. Only the
 * parent link is left out of equals, hashCode and toString, to avoid a loop back through the
 * parent's list.
 */
package com.solledex.NambaSchool.ExamMarkEntry;

import com.solledex.NambaSchool.ExamSetUp.MarkSplitup;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.hibernate.annotations.OnDelete;
import org.hibernate.annotations.OnDeleteAction;

/**
 * Marks for one split-up (for example Theory or Practical) of a student's subject mark.
 */
@Entity
@Table(name = "student_mark_splitup")
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class StudentMarkSplitup {

    /**
     * Database identity, null until saved.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id")
    private Long id;

    /**
     * Owning side of StudentSubjectMark.splitupMarks; removed by the database with its subject
     * mark.
     */
    @ToString.Exclude
    @EqualsAndHashCode.Exclude
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "student_subject_mark_id", nullable = false)
    @OnDelete(action = OnDeleteAction.CASCADE)
    private StudentSubjectMark studentSubjectMark;

    /**
     * Lazy, so reading it after the persistence session closes raises Hibernate's
     * lazy-initialization error. It has no exclusion, so equals and hashCode also touch this
     * proxy.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "mark_splitup_id", nullable = false)
    private MarkSplitup markSplitup;

    /**
     * DECIMAL(8,2): up to six digits before the point and two after, for example 999999.99.
     */
    @Column(name = "obtained_marks", precision = 8, scale = 2)
    private BigDecimal obtainedMarks;

    /**
     * A nullable Boolean kept apart from obtainedMarks, which this entity does not clear when the
     * student is marked absent.
     */
    @Column(name = "is_absent")
    private Boolean isAbsent;
}
