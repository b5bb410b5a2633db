/*
 * Persists a record tying a subject and a teacher to a section assignment, and stamps when the
 * record was created. Only the three associations have accessors, so the id and the timestamp are
 * set by the persistence layer alone.
 */
package com.solledex.NambaSchool.MAIN;

import com.solledex.NambaSchool.subjects.Subject;
import com.solledex.NambaSchool.teacher.TeacherModel;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import java.time.LocalDateTime;

import org.hibernate.annotations.CreationTimestamp;

@Entity
@Table(name = "subject_teacher_assignment")
public class SubjectTeacherAssignment {

    /**
     * There is no getter or setter, so only JPA sets this key, on insert.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @ManyToOne
    private Subject subject;

    @ManyToOne
    private TeacherModel teacher;

    /**
     * Hibernate fills this once, when the entity is first persisted. With no accessor, callers
     * cannot read it through this class.
     */
    @CreationTimestamp
    private LocalDateTime createdAt;

    /**
     * Stored in the column section_assignment_id. The subject and teacher links use the provider's
     * default join column names.
     */
    @ManyToOne
    @JoinColumn(name = "section_assignment_id")
    private SectionAssignment sectionAssignment;

    public Subject getSubject() {
        return subject;
    }

    public void setSubject(Subject subject) {
        this.subject = subject;
    }

    public TeacherModel getTeacher() {
        return teacher;
    }

    public void setTeacher(TeacherModel teacher) {
        this.teacher = teacher;
    }

    public SectionAssignment getSectionAssignment() {
        return sectionAssignment;
    }

    public void setSectionAssignment(SectionAssignment sectionAssignment) {
        this.sectionAssignment = sectionAssignment;
    }

}
