/*
 * Records one exam result: the marks a student scored in one subject within a section, with the
 * exam's label and the possible total.
 */
package com.solledex.NambaSchool.MAIN;

import com.solledex.NambaSchool.sections.Sections;
import com.solledex.NambaSchool.studentRegister.Student;
import com.solledex.NambaSchool.subjects.Subject;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.annotations.CreationTimestamp;

@Entity
@Table(name = "exam_mark")
@AllArgsConstructor
@NoArgsConstructor
@Data
@Builder
public class ExamMark {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @ManyToOne
    private Sections section;

    @ManyToOne
    private Student student;

    @ManyToOne
    private Subject subject;

    /**
     * Scores are boxed Doubles, so either may be null; 45 out of 50 is kept as 45.0 and 50.0, with
     * no ratio stored.
     */
    private Double marksObtained;

    private Double totalMarks;

    private String examName;

    /**
     * Filled by Hibernate when the row is first inserted.
     */
    @CreationTimestamp
    private LocalDateTime createdAt;
}
