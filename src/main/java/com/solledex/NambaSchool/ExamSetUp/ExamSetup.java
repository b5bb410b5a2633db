/*
 * Persists one row of exam_setup, tying it to an ExamsList and, through a join table, to the
 * classes it applies to, while owning its ExamSubject and GradeSetup children. Hibernate fills
 * both timestamps. Every relation is hidden from JSON, so a serialized ExamSetup shows only its id
 * and timestamps.
 */
package com.solledex.NambaSchool.ExamSetUp;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.solledex.NambaSchool.ClassEntity.ClassEntity;
import com.solledex.NambaSchool.ExamList.ExamsList;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinTable;
import jakarta.persistence.ManyToMany;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;
import jakarta.persistence.Table;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.annotations.CreationTimestamp;
import org.hibernate.annotations.UpdateTimestamp;

@Entity
@Table(name = "exam_setup")
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class ExamSetup {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id")
    private Long id;

    /**
     * Many setups may point at one ExamsList, and this side owns the exams_list_id foreign key.
     */
    @JsonIgnore
    @ManyToOne
    @JoinColumn(name = "exams_list_id")
    private ExamsList examsLists;

    @JsonIgnore
    @ManyToMany
    @JoinTable(
            name = "exam_applicable_classes",
            joinColumns = @JoinColumn(name = "exam_setup_id"),
            inverseJoinColumns = @JoinColumn(name = "class_id")
    )
    private List<ClassEntity> applicableClasses;

    /**
     * Because of mappedBy, ExamSubject holds the foreign key, so each child's examSetup must be
     * set. With orphanRemoval, dropping a child from this list deletes its row.
     */
    @JsonIgnore
    @OneToMany(mappedBy = "examSetup", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<ExamSubject> subjects = new ArrayList<>();

    /**
     * Grade setups share the lifecycle of subjects: they are saved, deleted and orphan-removed
     * along with the setup.
     */
    @JsonIgnore
    @OneToMany(mappedBy = "examSetup", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<GradeSetup> gradeSetups = new ArrayList<>();

    @CreationTimestamp
    @Column(name = "created_at", updatable = false)
    private LocalDateTime createdAt;

    @UpdateTimestamp
    @Column(name = "last_modified")
    private LocalDateTime lastModified;
}
