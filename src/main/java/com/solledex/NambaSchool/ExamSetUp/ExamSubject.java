/*
 * JPA entity for one subject within an exam setup, stored in exam_setup_subjects, holding the
 * subject's total and pass marks. It links to a parent ExamSetup and to the underlying Subject,
 * and it owns a list of MarkSplitup rows that are saved and deleted with it. Hibernate fills the
 * two timestamps.
 */
package com.solledex.NambaSchool.ExamSetUp;

import com.solledex.NambaSchool.subjects.Subject;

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

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.hibernate.annotations.CreationTimestamp;
import org.hibernate.annotations.UpdateTimestamp;

@Entity
@Table(name = "exam_setup_subjects")
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ExamSubject {

	@Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id")
    private Long id;

    @Column(name = "subject_name")
    private String subjectName;
    
    /**
     * The subject is loaded only when first accessed, and a row cannot be inserted without one.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "subject_id", nullable = false)
    private Subject subject;

    @ManyToOne
    @JoinColumn(name = "exam_setup_id")
    @ToString.Exclude
    @EqualsAndHashCode.Exclude
    private ExamSetup examSetup;

    @Column(name = "total_marks")
    private Integer totalMarks;

    @Column(name = "pass_marks")
    private Integer passMarks;

    /**
     * MarkSplitup holds the foreign key. Cascade ALL saves and deletes splitups along with this
     * subject, and orphanRemoval deletes any splitup removed from the list. Builder.Default keeps
     * the empty list for builder-made objects instead of null.
     */
    @OneToMany(mappedBy = "examSubject", cascade = CascadeType.ALL, orphanRemoval = true)
    @ToString.Exclude
    @EqualsAndHashCode.Exclude
    @Builder.Default
    private List<MarkSplitup> markSplitups = new ArrayList<>();

    /**
     * Set once on insert; updatable=false keeps later updates from overwriting it.
     */
    @CreationTimestamp
    @Column(name = "created_at", updatable = false)
    private LocalDateTime createdAt;

    @UpdateTimestamp
    @Column(name = "last_modified")
    private LocalDateTime lastModified;

    
}
