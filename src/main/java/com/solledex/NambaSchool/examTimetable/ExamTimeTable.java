/*
 * JPA entity for one timetable of an exam. It points at one exam record and owns a list of
 * per-subject timetable rows that are saved and deleted along with it. The repository's active
 * queries match only rows whose active flag is true.
 */
package com.solledex.NambaSchool.examTimetable;

import com.solledex.NambaSchool.ExamList.ExamsList;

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

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.annotations.CreationTimestamp;
import org.hibernate.annotations.UpdateTimestamp;

@Data
@Builder
@Entity
@NoArgsConstructor
@AllArgsConstructor
@Table(name = "exam_timetable")
public class ExamTimeTable {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @ManyToOne
    @JoinColumn(name = "exam_id")
    private ExamsList examsList;  // Reference to Exam table

    /**
     * The subject rows hold the foreign key, and orphanRemoval deletes any row dropped from this
     * list when the session flushes.
     */
    @OneToMany(mappedBy = "examTimeTable", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<ExamSubjectTimetable> subjects = new ArrayList<>();

    /**
     * A null flag behaves like false in the repository queries that require true.
     */
    @Column(name = "is_active")
    private Boolean isActive;

    @CreationTimestamp
    @Column(name = "created_at")
    private LocalDateTime createdAt;

    @UpdateTimestamp
    @Column(name = "last_modified")
    private LocalDateTime lastModified;
}
