/*
 * Maps one timetable slot row, holding the subject and teacher for a class and section on a given
 * day and period, linked to a timetable template and an academic class assignment. Lombok supplies
 * the accessors, equality, a builder and both constructors.
 */
package com.solledex.NambaSchool.timetablesasignment;

import com.solledex.NambaSchool.Main.AcademicClassAssignment;
import com.solledex.NambaSchool.timetabletemplate.TimetableTemplate;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.ForeignKey;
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

@Entity
@Table(name = "class_timetable_assignment")
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ClassTimetableAssignment {

    /**
     * The database assigns the id on insert, so it stays null until the entity is saved.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id")
    private Long id;

    @Column(name = "class_id")
    private Long classId;

    @Column(name = "section_id")
    private Long sectionId;

    @Column(name = "day")
    private String day;

    /**
     * This is a primitive int, so a builder or no-arg instance that never sets it holds period 0
     * rather than null.
     */
    @Column(name = "period")
    private int period;

    @Column(name = "subject_id")
    private Long subjectId;

    @Column(name = "teacher_id")
    private Long teacherId;

    /**
     * Hibernate fills this on insert, and updatable = false keeps it out of later UPDATE
     * statements.
     */
    @CreationTimestamp
    @Column(name = "created_at", updatable = false)
    private LocalDateTime createdAt;

    @UpdateTimestamp
    @Column(name = "last_modified")
    private LocalDateTime lastModified;

    /**
     * This link is loaded lazily, while the class-assignment link below uses the eager default of
     * many-to-one.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "template_id", foreignKey = @ForeignKey(name = "fk_assignment_template"))
    private TimetableTemplate timetableTemplate;

    @ManyToOne
    @JoinColumn(name = "academic_class_assignment_id")
    private AcademicClassAssignment academicClassAssignment;

}
