/*
 * Links one exam timetable to one class assignment, the join that the upcoming-exams query walks
 * from a class to its subject dates. A timetable can be linked to many classes, and a class to
 * many timetables.
 */
package com.solledex.NambaSchool.examTimetable;

import com.solledex.NambaSchool.Main.AcademicClassAssignment;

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

import org.hibernate.annotations.CreationTimestamp;
import org.hibernate.annotations.UpdateTimestamp;

@Data
@Builder
@Entity
@NoArgsConstructor
@AllArgsConstructor
@Table(name = "exam_timetable_assignment")
public class ExamTimeTableAssignment {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @ManyToOne
    @JoinColumn(name = "exam_timetable_id")
    private ExamTimeTable examTimeTable;  // Reference to ExamTimeTable table

    @ManyToOne
    @JoinColumn(name = "academic_class_assignment_id")
    private AcademicClassAssignment academicClassAssignment;  // Reference to AcademicClassAssignment table

    /**
     * Both this flag and the linked timetable's own flag must be true for its subjects to show up
     * as upcoming exams.
     */
    @Column(name = "is_active")
    private Boolean isActive;

    @CreationTimestamp
    @Column(name = "created_at")
    private LocalDateTime createdAt;

    /**
     * Hibernate fills this on every update, while createdAt is set only on insert.
     */
    @UpdateTimestamp
    @Column(name = "last_modified")
    private LocalDateTime lastModified;
}
