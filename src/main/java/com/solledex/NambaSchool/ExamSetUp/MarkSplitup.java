/*
 * Maps one row of exam_setup_subjects_marksplitup: a typed portion of an exam subject's marks,
 * with its maximum and pass marks, linked to one ExamSubject. Lombok generates accessors,
 * equals/hashCode/toString, a builder and both constructors. Hibernate fills both timestamps
 * itself.
 */
package com.solledex.NambaSchool.ExamSetUp;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import java.time.LocalDateTime;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.FieldDefaults;

import org.hibernate.annotations.CreationTimestamp;
import org.hibernate.annotations.UpdateTimestamp;

@Entity
@Table(name = "exam_setup_subjects_marksplitup")
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@FieldDefaults(level = AccessLevel.PRIVATE)
public class MarkSplitup {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id")
    Long id;

    @Column(name = "type")
    String type;

    @Column(name = "max_marks")
    Integer maxMarks;

    @Column(name = "pass_marks")
    Integer passMarks;

    /**
     * The foreign key exam_subject_id lives in this table, so many split-ups can point to one
     * ExamSubject.
     */
    @ManyToOne
    @JoinColumn(name = "exam_subject_id")
    ExamSubject examSubject;

    /**
     * Hibernate sets this on insert, and updatable = false keeps it out of UPDATE statements so it
     * is never overwritten.
     */
    @CreationTimestamp
    @Column(name = "created_at", updatable = false)
    LocalDateTime createdAt;

    /**
     * Hibernate refreshes this on every update of the row.
     */
    @UpdateTimestamp
    @Column(name = "last_modified")
    LocalDateTime lastModified;

}
