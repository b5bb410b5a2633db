/*
 * JPA entity for one grade band of an exam setup, mapping a grade label to a marks range stored in
 * gradesetup_examsetup. GradeSetupRepository's lookup treats minMarks and maxMarks as inclusive
 * bounds, so bands for the same setup should not overlap. Hibernate fills the two timestamps.
 */
package com.solledex.NambaSchool.ExamSetUp;

import com.fasterxml.jackson.annotation.JsonIgnore;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.annotations.CreationTimestamp;
import org.hibernate.annotations.UpdateTimestamp;

@Entity
@Table(name = "gradesetup_examsetup")
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class GradeSetup {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id")
    private Long id;
    
    @Column(name = "grade")
    private String grade;
    
    /**
     * BigDecimal lets bounds and looked-up marks be fractional, such as 59.5.
     */
    @Column(name = "min_marks")
    private BigDecimal minMarks;
    
    @Column(name = "max_marks")
    private BigDecimal maxMarks;
    
    /**
     * The parent setup is left out of JSON, so serializing a grade does not emit its setup.
     */
    @JsonIgnore
    @ManyToOne
    @JoinColumn(name = "exam_setup_id")
    private ExamSetup examSetup;

    @CreationTimestamp
    @Column(name = "created_at", updatable = false)
    private LocalDateTime createdAt;

    @UpdateTimestamp
    @Column(name = "last_modified")
    private LocalDateTime lastModified;
}
