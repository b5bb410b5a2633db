package com.solledex.NambaSchool.HomeWork;

import com.solledex.NambaSchool.Main.AcademicClassAssignment;
import com.solledex.NambaSchool.subjects.Subject;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;
import jakarta.persistence.Table;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * One homework set for a class section and subject. Attachments are saved and replaced through
 * this entity; deleting a homework also deletes its attachments and its per-student status rows.
 * Getters and setters only (no @Data), since both child entities point back here.
 */
@Entity
@Table(name = "homework")
@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class Homework {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id")
    private Long id;

    @Column(name = "title")
    private String title;

    @Column(name = "task_type")
    private String taskType;

    @Column(name = "description", columnDefinition = "TEXT")
    private String description;

    @ManyToOne
    @JoinColumn(name = "academic_class_id")
    private AcademicClassAssignment academicClass;

    @ManyToOne
    @JoinColumn(name = "subject_id")
    private Subject subject;

    /**
     * The due date.
     */
    @Column(name = "submission_date")
    private LocalDate submissionDate;

    @Column(name = "is_active")
    private Boolean isActive;

    @Column(name = "created_at")
    private LocalDateTime createdAt;

    /**
     * Only the repository's status filter reads this; create never sets it.
     */
    @Column(name = "status")
    private String status;

    @Builder.Default
    @OneToMany(mappedBy = "homework", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<HomeworkAttachment> attachments = new ArrayList<>();

    /**
     * Saved through their own repository; mapped here only so they are removed with the homework.
     */
    @Builder.Default
    @OneToMany(mappedBy = "homework", cascade = CascadeType.REMOVE)
    private List<HomeworkStudentStatus> studentStatuses = new ArrayList<>();
}
